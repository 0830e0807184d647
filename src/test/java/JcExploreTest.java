import java.io.*;
import javax.microedition.lcdui.*;
import org.junit.*;

public class JcExploreTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("UK", new String[] {"log: true"});
        Phone.photo("a.jpg", 0x336699);
        Phone.launch();
    }

    static void show(String s) throws Exception {
        Thread.sleep(1500);
        Displayable d = Phone.current();
        System.out.println("JC " + s + " NOW " + d);
        if (d instanceof BaseScreen2) dumpCommands((BaseScreen2) d);
    }

    @Test
    public void explore() throws Exception {
        Phone.waitFor(TermsScreen.class);
        Phone.press(Translations.getString("tc.accept"));
        Phone.waitFor(CommunitiesScreen.class);
        show("comm");
        Phone.press("OK");
        Phone.waitFor(CommunitiesScreen.class);
        Phone.key(Canvas.FIRE);
        show("after fire");
        Phone.press(Translations.getString("mediaitem.mark"));
        show("after mark");
        Phone.press(Translations.getString("localmedia.upload"));
        show("after upload");
        Phone.press(Translations.getString("uploadmetadata.upload"));
        show("after upload2");
        Phone.press(Translations.getString("uploadmetadata.login"));
        show("after login");
        System.out.println("JC msg " + text(Phone.current()));
        Phone.press("OK");
        LoginFormScreen f = (LoginFormScreen) Phone.waitFor(LoginFormScreen.class);
        f.usernameField.setText2("alice");
        f.passwordField.setText2("wrong");
        Phone.press(Translations.getString("uploadmetadata.login"));
        show("after wrong");
        System.out.println("JC msg " + text(Phone.current()));
        Phone.press("OK");
        show("after retry");
        f = (LoginFormScreen) Phone.waitFor(LoginFormScreen.class);
        System.out.println("JC fields " + f.usernameField.getText() + "/" + f.passwordField.getText());
        f.usernameField.setText2("alice");
        f.passwordField.setText2("secret");
        Phone.press(Translations.getString("uploadmetadata.login"));
        show("after right");
        Thread.sleep(5000);
        show("later");
        System.out.println("JC uploads " + java.util.Arrays.toString(new File(Phone.uploads, "photos").list()));
    }

    static String text(Object o) throws Exception {
        StringBuffer b = new StringBuffer();
        collect(((BaseScreen2) o).contentPanel, b);
        return b.toString();
    }

    static void collect(Container c, StringBuffer b) {
        BaseItem[] items = c.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof TextItem) b.append("[" + ((TextItem) items[i]).getText() + "]");
            else if (items[i] instanceof Container) collect((Container) items[i], b);
            else b.append("<" + items[i].getClass().getName() + ">");
        }
    }

    static void dumpCommands(BaseScreen2 s) throws Exception {
        java.lang.reflect.Field f = BaseScreen2.class.getDeclaredField("commandList");
        f.setAccessible(true);
        ObjectList list = (ObjectList) f.get(s);
        for (int i = 0; list != null && i < list.size(); i++) System.out.println("JC  cmd " + ((Command) list.get(i)).getLabel());
    }
}
