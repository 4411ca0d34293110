// Stand-in for Google Play services' GoogleCloudMessaging, which no registry serves: only the
// members that the push SDK calls. register makes a registration id here and, as the GCM service
// does, hands it to the app in a REGISTRATION broadcast.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // Returns a new object on each call, whereas Play services returns one shared instance.
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || "".equals(senderIds[0])) {
            throw new IOException("MISSING_SENDER");
        }
        // The id is made locally from a random UUID instead of being obtained from the GCM
        // service.
        final String registrationId = "reg-" + UUID.randomUUID();
        final Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra("registration_id", registrationId);
        context.sendBroadcast(intent);
        return registrationId;
    }

    /** A message without a message_type extra is a plain message. */
    public String getMessageType(Intent intent) {
        final String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
