/*
 * Stand-in for the device: starts the stub server, then the app under Robolectric the way its users
 * start it (GardeTecApp, then the manifest's launcher activity), prints what the first screen shows
 * (the drawer's rows, the home list's titles) and stops. Run by README's start command.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.gardetec.com.manager.modle.index.Menu;
import app.gardetec.com.manager.modle.index.Post;

import com.gardetec.app.R;
import com.gardetec.app.client.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static {
        System.out.println("stub server: " + StubServer.start());
    }

    @Test
    public void start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        ListView drawer = main.findViewById(R.id.drawer_menu_list);
        ListView home = main.findViewById(R.id.home_listView);
        for (int i = 0; i < 500 && (drawer.getAdapter().getCount() == 0 || home.getAdapter().getCount() <= 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("drawer:");
        ListAdapter rows = drawer.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("  " + i + " " + ((Menu) rows.getItem(i)).getTitle());
        }
        System.out.println("home:");
        ListAdapter posts = home.getAdapter();
        for (int i = 0; i < posts.getCount(); i++) {
            if (posts.getItem(i) instanceof Post) {
                System.out.println("  " + ((Post) posts.getItem(i)).title);
            }
        }
    }
}
