// Part of the host runs (tests and the start command): starts the SOAP stand-in server before
// the first test and points both service URL settings at it.
package launcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import standin.SoapStandIn;

/**
 * Registered with surefire, so one stand-in serves the whole run: UserManager over HTTP,
 * RechargeManager over HTTPS. The run's go2pay.standin.* settings are handed on to it.
 */
public class StandInListener extends RunListener {

    private Process standIn;

    @Override
    public void testRunStarted(Description description) throws Exception {
        List<String> settings = new ArrayList<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("go2pay.standin.")) {
                settings.add("-D" + name + "=" + System.getProperty(name));
            }
        }
        String[] url = new String[2];
        standIn = SoapStandIn.launch(url, settings);
        System.setProperty("go2pay.usermanager.url", url[0]);
        System.setProperty("go2pay.rechargemanager.url", url[1]);
    }

    @Override
    public void testRunFinished(Result result) {
        standIn.destroy();
    }
}
