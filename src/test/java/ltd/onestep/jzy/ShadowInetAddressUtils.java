package ltd.onestep.jzy;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android's numeric-address check accepts IP literals only; Robolectric's accepts any name that
 * resolves. The OSS SDK takes a numeric host for an IP endpoint (and then needs a Host header the
 * app never sets), so the object store's "localhost" endpoint needs Android's answer.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false, minSdk = 29)
public class ShadowInetAddressUtils {
    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) throws UnknownHostException {
        return address.matches("[0-9.]+|.*:.*") ? InetAddress.getByName(address) : null;
    }
}
