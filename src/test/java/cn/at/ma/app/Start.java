package cn.at.ma.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.at.ch.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (left out of the plain test run): the stand-in servers on loopback,
 * then MaApplication and MainActivity as a user starts them, run until the chat grid and the user
 * centre have loaded. Prints what both pages show and saves them as target/screens/*.png.
 * -Dlogin=mobile:password logs a seeded user in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Screens app = new Screens();
        try {
            String login = System.getProperty("login", "");
            if (login.contains(":")) {
                app.login(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
            }
            app.start();
            View user = app.user().rootView;
            Screens.waitFor(() -> user.findViewById(R.id.logout_view).isShown()
                    || app.user().nicknameView != null && app.user().nicknameView.length() > 0);
            Screens.run(1000);
            System.out.println("== Chat grid, server " + app.server.base() + "\n" + Screens.texts(app.chat().refreshLayout));
            System.out.println("== User centre\n" + Screens.texts(user));
            save(app, "chat_grid");
            ((ViewPager) app.activity.findViewById(R.id.viewpager)).b(1);
            Screens.run(1000);
            save(app, "user_centre");
        } finally {
            app.stop();
        }
    }

    private static void save(Screens app, String name) throws Exception {
        View root = app.activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
