/*
 * Opens PerfumeFrame on a settings directory on the event thread, then inspects it by walking the
 * component tree for text fields and for buttons found by their label. The tests cover the initial
 * state taken from the settings, the disabled register button of a readonly project, and the Clear
 * and version menu items. After each test every open window is disposed, so frames and version
 * dialogs do not carry over into the next test.
 */
package com.ixlelia.perfume.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlelia.perfume.TestSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window as Notch starts it on a settings directory; needs a display (Xvfb).
 */
public class PerfumeFrameTest {

    private static final String PG = "src/test/resources/settings/pg";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Frames built on the event thread are collected here, so start can hand the new frame back to
     * the test thread.
     */
    private final List<PerfumeFrame> frames = new ArrayList<PerfumeFrame>();

    @After
    public void dispose() throws Exception {
        // invokeAndWait makes the disposal finish on the event thread before the next test begins.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    private PerfumeFrame start(String settingDir) throws Exception {
        // The frame is built on the event thread, and invokeAndWait blocks until the list holds
        // it.
        SwingUtilities.invokeAndWait(() -> frames.add(new PerfumeFrame(settingDir)));
        return frames.get(frames.size() - 1);
    }

    private static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // A JMenu keeps its items in its popup, reached through getMenuComponents; with
        // getComponents alone the menu items would not be found.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component c : children) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                // The search is depth-first, so results follow the tree order; texts(...).get(3)
                // relies on that order.
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Returns the first match in tree order whose text equals the label. AbstractButton matches
     * radio buttons, check boxes and menu items alike, and an AssertionError is thrown when
     * nothing matches.
     */
    private static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
        for (T b : find(root, type)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static List<String> texts(Container root) {
        List<String> texts = new ArrayList<String>();
        for (JTextField f : find(root, JTextField.class)) {
            texts.add(f.getText());
        }
        return texts;
    }

    @Test
    public void windowIsPresetFromTheFourScopes() throws Exception {
        PerfumeFrame frame = start(PG);

        assertEquals("Perfume Ver.1.0.0", frame.getTitle());
        // Four text fields in tree order: an empty one, the connection URL, the exclusion list
        // joined with ", " and the select tables.
        assertEquals(List.of("", "接続URL:[ jdbc:postgresql://localhost:5432/perfume_test ]",
                "*.updated_at, item.code, item.memo", "item, ng_table"), texts(frame.getContentPane()));
        assertTrue(button(frame.getContentPane(), AbstractButton.class, "取得").isSelected());
        // 洗替モード is preset from the REPLACE mode and 自動採番 from auto numbering, both of which
        // ConfigurationLoaderTest reads from the same settings.
        assertTrue(button(frame.getContentPane(), AbstractButton.class, "洗替モード").isSelected());
        assertTrue(button(frame.getContentPane(), AbstractButton.class, "自動採番").isSelected());
        assertTrue(button(frame.getContentPane(), AbstractButton.class, "投入").isEnabled());
        assertTrue(button(frame.getContentPane(), AbstractButton.class, "実行").isVisible());
    }

    @Test
    public void readonlyProjectNeverRegisters() throws Exception {
        File dir = tmp.newFolder();
        TestSupport.copySettings(PG, dir, "<readonly>false", "<readonly>true", "tool.xml", "project.xml");
        // Both copies go into one folder: first a readonly tool.xml and project.xml, then
        // event.xml with GET replaced by REG, so the event asks for a registration that the
        // readonly project refuses.
        PerfumeFrame frame = start(TestSupport.copySettings(PG, dir, "GET", "REG", "event.xml"));
        AbstractButton register = button(frame.getContentPane(), AbstractButton.class, "投入");

        assertFalse(register.isEnabled());
        assertFalse(register.isSelected());
        // Clearing resets to the settings, yet 投入 stays unselected, 取得 is selected instead and
        // マージモード stays disabled.
        SwingUtilities.invokeAndWait(() -> button(frame.getContentPane(), JMenuItem.class, "クリア").doClick());
        assertFalse(register.isSelected());
        assertTrue(button(frame.getContentPane(), AbstractButton.class, "取得").isSelected());
        assertFalse(button(frame.getContentPane(), AbstractButton.class, "マージモード").isEnabled());
    }

    @Test
    public void menuClearsToTheSettingsAndShowsTheVersion() throws Exception {
        PerfumeFrame frame = start(PG);
        SwingUtilities.invokeAndWait(() -> {
            // Field 3 holds the select tables; it is overwritten and 比較 is selected so that クリア
            // has something to undo.
            find(frame.getContentPane(), JTextField.class).get(3).setText("other");
            button(frame.getContentPane(), AbstractButton.class, "比較").setSelected(true);
            button(frame.getContentPane(), JMenuItem.class, "クリア").doClick();
            button(frame.getContentPane(), JMenuItem.class, "ﾊﾞｰｼﾞｮﾝ情報").doClick();
        });

        assertEquals("item, ng_table", texts(frame.getContentPane()).get(3));
        assertTrue(button(frame.getContentPane(), AbstractButton.class, "取得").isSelected());
        VersionDialog dialog = null;
        // Takes the last visible VersionDialog among all windows.
        for (Window w : Window.getWindows()) {
            if (w instanceof VersionDialog && w.isVisible()) {
                dialog = (VersionDialog) w;
            }
        }
        // The dialog's first label repeats the frame title, and its editor pane holds the credits
        // text.
        assertEquals("Perfume Ver.1.0.0", find(dialog.getContentPane(), JLabel.class).get(0).getText());
        assertTrue(find(dialog.getContentPane(), JEditorPane.class).get(0).getText().contains("Special thanks"));
    }
}
