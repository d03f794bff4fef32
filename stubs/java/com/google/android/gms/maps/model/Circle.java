// Stand-in for Google Play services' map Circle (not served by any registry here): declared by the
// project, never drawn.
package com.google.android.gms.maps.model;

public final class Circle {
}
