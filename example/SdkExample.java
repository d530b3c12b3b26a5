import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.priteria.sdk.data.CoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's short example: does the host's and the calling app's part under Robolectric, and
 * prints what each SDK call returns. Run it with: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();

        // Proxy URLs from a test-mode CoreData, whose sample data takes the three addresses.
        CoreData trial = new CoreData(ctx, true, new String[] { "127.0.0.1:8080", "127.0.0.1:1883", "127.0.0.1:9090" });
        print("buildProxyUrl", trial.buildProxyUrl("AD01", "CLIENT01", "http://app.example/page/index.html?x=1"));
        print("buildWebProxyUrl", trial.buildWebProxyUrl("http://app.example/page/index.html?x=1", "UTF-8", "Mozilla", "1"));
    }
}
