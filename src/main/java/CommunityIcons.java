/*
 * Keeps community icons: a bundled "/<id>.png" resource is used first, then the shared table of
 * downloaded icons, and otherwise the id and pattern go on the pending stack. One background
 * thread, started when the class loads, loops forever, popping pairs, downloading each through
 * CommunityIconLoader and storing any image it gets; with nothing queued it sleeps 2000 ms.
 * Callers and that thread share pending and icons.
 */
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Image;

public class CommunityIcons
{
    public static RetryingConnector loader = new RetryingConnector(new ConnectionFactory());

    private static Stack pending = new Stack();

    public static Hashtable icons = new Hashtable();

    static
    {
        new Thread()
        {
            public void run()
            {
                while (true)
                {
                    if (getPending().size() > 0)
                    {
                        // Stack pop is last in, first out, so the icon asked for most recently
                        // downloads first.
                        KeyValue communityDesc = (KeyValue) getPending().pop();

                        Image image = new CommunityIconLoader(loader).loadIcon(communityDesc.getKey(),
                                communityDesc.getValue());
                        DebugLog.log("Loaded Community Icon for " + communityDesc.getKey());

                        // A failed download stores nothing, so a later getIcon for that id queues
                        // it again.
                        if (image != null)
                        {
                            icons.put(communityDesc.getKey(), image);
                            DebugLog.log("communityDesc.getId() = " + communityDesc.getKey());
                        }
                    }
                    else
                    {
                        Sleeper.sleep(2000);
                    }
                }
            }

        }.start();

    }

    public static Image getIcon(CommunityEntry communityDesc)
    {
        Image icon = loadIconFile(communityDesc.getId());

        if (icon != null)
        {
            return icon;
        }
        if (icons.containsKey(communityDesc.getId()))
        {
            return (Image) icons.get(communityDesc.getId());
        }
        else
        {
            // Stack.indexOf compares with equals, so a fresh KeyValue counts as queued only when
            // KeyValue's equals matches it to one already there.
            if (!isPending(new KeyValue(communityDesc.getId(), communityDesc.getIconUrlPattern())))
            {
                pending.push(new KeyValue(communityDesc.getId(), communityDesc.getIconUrlPattern()));
            }

        }

        // Here icon is always null; the caller gets the icon on a later call, once the thread has
        // stored it.
        return icon;
    }

    private static Image loadIconFile(String name)
    {

        try
        {
            return ResourceImageCache.loadImage("/" + name + ".png");

        }
        catch (Throwable e)
        {

            return null;
        }

    }

    private static boolean isPending(KeyValue keyValue)
    {
        return pending.indexOf(keyValue) != -1;
    }

    public static Stack getPending()
    {
        return pending;
    }

}
