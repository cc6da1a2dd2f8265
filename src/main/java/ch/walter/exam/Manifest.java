/*
 * Holds the media content control permission name as a string constant.
 */
package ch.walter.exam;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MEDIA_CONTENT_CONTROL=
                "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
