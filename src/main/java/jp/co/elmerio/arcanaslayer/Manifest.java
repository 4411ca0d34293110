/*
 * Declares the package's C2D_MESSAGE permission name as a string constant for code to reference.
 */
package jp.co.elmerio.arcanaslayer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.elmerio.arcanaslayer.permission.C2D_MESSAGE";
    }
}
