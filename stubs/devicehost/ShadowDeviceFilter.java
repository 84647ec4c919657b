/*
 * Stand-in for the device's android.widget.Filter under Robolectric (the host): Robolectric's own
 * shadow filters on the calling thread, and the app's autocomplete adapters (ParticipantAdapter2, which
 * searches the phone system's contacts) refuse network on the main thread. With this shadow, which
 * implements nothing, the framework's Filter runs as on a device: on its own "Filter" thread, with the
 * results published on the thread that made it. Registered in src/test/resources/robolectric.properties.
 */
package devicehost;

import android.widget.Filter;

import org.robolectric.annotation.Implements;

@Implements(Filter.class)
public class ShadowDeviceFilter {
}
