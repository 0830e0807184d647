/*
 * Installs a security manager that refuses only the property permission named
 * "wireless.messaging.sms.smsc". It is set after Phone.start and before Phone.launch. The test
 * then expects the MIDlet to show the security error screen and to end when its exit command is
 * pressed.
 */
import static org.junit.Assert.assertEquals;

import java.security.Permission;
import java.util.PropertyPermission;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job: the phone refuses the MIDlet a property it reads at start (the SMS centre, which names the country). */
public class SecurityTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("UK", new String[] {"hardcodeMSISDN: false"});
        System.setSecurityManager(new SecurityManager() {
            // Any other permission passes, since nothing else here throws.
            public void checkPermission(Permission p) {
                if (p instanceof PropertyPermission && p.getName().equals("wireless.messaging.sms.smsc")) {
                    throw new SecurityException(p.toString());
                }
            }

            // The form that takes a context runs the same check, so it refuses the same property.
            public void checkPermission(Permission p, Object context) {
                checkPermission(p);
            }
        });
        Phone.launch();
    }

    @Test
    public void securityErrorScreenExits() throws Exception {
        Phone.waitFor(SecurityScreen.class);
        assertEquals(Translations.getString("security.error") + "\n", Phone.text());
        Phone.press(Translations.getString("communities.exit"));
        Phone.waitForEnd();
    }
}
