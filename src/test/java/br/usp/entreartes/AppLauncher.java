/*
 * Starts MainActivity under Robolectric on a fixed 360x640dp xhdpi screen and waits until the
 * first events tab has its adapter. It then prints the toolbar title, the visible drawer entries
 * and each event row's title, subtitle and points. Finally it draws the window into a bitmap and
 * saves it as a PNG. Native graphics mode is there so that drawing produces real pixels.
 */
package br.usp.entreartes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ListFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: plays Android's part, starting MainActivity against the stand-in
 * server, then prints the first screen and writes its screenshot to target/app.png. Not a test
 * (no assertions; the test command does not run it).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        MainActivity activity = startMain().get();
        ListFragment events = (ListFragment) eventTab(activity, 0);
        // The list loads asynchronously, so reading rows before the adapter is set would find
        // none.
        waitFor("the events list", () -> events.getListAdapter() != null);

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        StringBuilder drawer = new StringBuilder("Drawer:");
        for (int i = 0; i < drawerMenu(activity).size(); i++) {
            MenuItem item = drawerMenu(activity).getItem(i);
            // Hidden menu items are skipped, so the output lists only what the drawer shows.
            if (item.isVisible()) {
                drawer.append(" [").append(item.getTitle()).append(']');
            }
        }
        System.out.println(drawer);
        ListView list = events.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            System.out.println("  " + text(row, R.id.event_title_id) + " | " + text(row, R.id.event_sub_title_id)
                    + " | " + text(row, R.id.event_pontos_id) + " " + text(row, R.id.description_pontos_id));
        }

        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view. At xhdpi, 2 pixels per dp, the 360dp width gives 720
        // pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The relative path resolves against the working directory. The target directory must
        // already exist, or FileOutputStream throws FileNotFoundException.
        File file = new File("target", "app.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
