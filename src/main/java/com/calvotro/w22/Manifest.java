package com.calvotro.w22;

// jpush
public final class Manifest {
    public static final class permission {
        /**
         * The full permission name is com.calvotro.w22.permission.JPUSH_MESSAGE, joined from two
         * literals.
         */
        public static final String
                JPUSH_MESSAGE = "com.calvotro.w22"
                + ".permission.JPUSH_MESSAGE";
    }
}
