/*
 * Holds permission name strings as constants under Manifest.permission, for code to reference by
 * name.
 */
package com.cydania.zpimyplaces;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.discos2.example.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "com.cydania.zpimyplaces.permission.C2D_MESSAGE";
    }
}
