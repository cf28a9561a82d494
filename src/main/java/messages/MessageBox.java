/*
 * Loads message titles and bodies from one text asset into static arrays shared by every instance,
 * then shows them by index through Screen. Each constructor call retries the load until one
 * succeeds.
 */
package messages;

import app.dialog.TextUtil;
import hud.Screen;

public class MessageBox {
    private static String[] bodies;
    private static String[] titles;
    private static boolean loaded = false;

    public MessageBox() {
        this.loadMessages();
    }

    // The file holds two '#'-separated sections: a header line followed by titles, then the bodies.
    private void loadMessages() {
        if (!loaded) {
            String text = TextUtil.readAssetText("ui/message.txt");
            if (text != null && !text.equals("")) {

                String[] sections = TextUtil.instance.splitString(text, "#");
                String[] titleLines = TextUtil.instance.splitString(sections[0].trim(), "\r\n");
                // The first line of the first section is skipped, so "Head\r\nA\r\nB" gives titles
                // {A, B}; the body section keeps every line.
                titles = new String[titleLines.length - 1];

                int i;
                for (i = 0; i < titles.length; ++i) {
                    titles[i] = titleLines[i + 1].trim();
                }

                bodies = TextUtil.instance.splitString(sections[1].trim(), "\r\n");

                for (i = 0; i < bodies.length; ++i) {
                    bodies[i] = bodies[i].trim();
                }

                loaded = true;
            }
        }
    }

    public void showBody(int i) {
        if (bodies != null) {
            Screen.showMessage(bodies[i]);
        }

    }

    public void showTitle(int i) {
        Screen.startMessage(titles[i], false);
    }
}
