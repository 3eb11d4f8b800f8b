// Runs the app the way Android does (under Robolectric) against the backend replacement, saving each screen as a PNG.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;

import com.albeza.albeza_shop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private int mShots;

    @Test
    public void start() throws Exception {
        Backend backend = new Backend(Integer.getInteger("port", 0), System.getProperty("seed", "stubs/server/seed.json"));
        backend.start();
        Context app = RuntimeEnvironment.getApplication();
        // The app's own server switch (TestUpdateIPAct) writes these two preferences.
        app.getSharedPreferences("albeza_shop", Context.MODE_PRIVATE).edit().putInt("change_key", 1)
                .putString("core_url", "http://127.0.0.1:" + backend.port() + "/core2/").commit();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible().get();
        for (int i = 0; i < Integer.getInteger("screens", 4) && activity != null; i++) {
            shot(activity);
            String login = System.getProperty("login");
            if (login != null && activity.findViewById(R.id.btn_login) != null) {
                ((TextView) activity.findViewById(R.id.et_phone)).setText(login.split(":")[0]);
                ((TextView) activity.findViewById(R.id.et_pwd)).setText(login.split(":")[1]);
                activity.findViewById(R.id.btn_login).performClick();
            }
            Intent next = null;
            for (int t = 0; t < 50 && next == null; t++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    next = null; // a system screen, e.g. the permission request
                }
            }
            activity = next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
        }
        backend.stop();
    }

    private void shot(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        String name = (++mShots) + "-" + activity.getClass().getSimpleName();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("SCREEN " + name + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
