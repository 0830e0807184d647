/*
 * Keeps a most-recent-first list of tags, persisted in the "tag_manager" record store, and a
 * separate set of currently selected tags. One shared instance is created lazily and loads the
 * saved list, and only the recent list is ever saved. Removing a tag from the recent list also
 * deselects it. Selecting through setSelectedTags pushes each tag to the front of the recent list.
 */
import java.util.Vector;

public class TagHistory
{
    private static TagHistory instance = null;
    private Vector recentTags;
    private Vector selectedTags;

    public TagHistory()
    {
        recentTags = new Vector();
        selectedTags = new Vector();
        loadTags();
    }

    public static TagHistory getInstance()
    {
        if(instance == null)
            instance = new TagHistory();
        return instance;
    }

    // Most recent tag first; the list is capped at 100 entries
    public void addRecent(String tag)
    {
        if(tag.equals(""))
            return;
        // Newlines become spaces before the duplicate check, so "a\nb" and "a b" are the same
        // entry.
        tag = tag.replace('\n', ' ');
        if(recentTags.contains(tag))
            removeRecent(tag);
        recentTags.insertElementAt(tag, 0);
        // Inserting a 101st tag drops the oldest one, which removeRecent also deselects.
        if(recentTags.size() > 100)
            removeRecent((String)recentTags.lastElement());
    }

    public void removeRecent(String tag)
    {
        recentTags.removeElement(tag);
        if(selectedTags.contains(tag))
            selectedTags.removeElement(tag);
    }

    public void saveTags()
    {
        Cache.writeVector(Cache.openRecordStore("tag_manager"), getRecentTags());
    }

    private void loadTags()
    {
        if(Cache.storeExists("tag_manager"))
        {
            setRecentTags(Cache.readVector(Cache.openRecordStore("tag_manager")));
        }
    }

    public void setRecentTags(Vector tags)
    {
        if(tags == null)
        {
            throw new RuntimeException("Null vector was passed!");
        } else
        {
            // The passed vector itself becomes the recent list, so later changes to it show up
            // here.
            recentTags = tags;
            return;
        }
    }

    public Vector getRecentTags()
    {
        return recentTags;
    }

    public String getRecentTag(int index)
    {
        return (String)recentTags.elementAt(index);
    }

    public int getRecentCount()
    {
        return recentTags.size();
    }

    public Vector getSelectedTags()
    {
        return selectedTags;
    }

    public String getSelectedTagsString()
    {
        String tags = "";
        int size = getSelectedTags().size();
        for(int i = 0; i < size; i++)
            tags = new StringBuffer().append(tags).append(getSelectedTags().elementAt(i)).append(",").toString();

        return tags;
    }

    public void setSelectedTags(String tags)
    {
        selectedTags = new Vector();
        Vector tagList = parseTags(tags);
        for(int i = 0; i < tagList.size(); i++)
        {
            String tag = (String)tagList.elementAt(i);
            // Each tag goes to the front of the recent list, so for "x,y" the tag y ends up first.
            addRecent(tag);
            selectTag(tag);
        }

    }

    private Vector parseTags(String tags)
    {
        Vector tokens = TemplateUtils.splitByToken(tags, ",");
        Vector result = new Vector();
        for(int i = 0; i < tokens.size(); i++)
        {
            // Tokens are trimmed, and empty or repeated ones are dropped: " a, ,a,b" yields a and
            // b.
            String tag = tokens.elementAt(i).toString().trim();
            if(!tag.equals(""))
                if(!result.contains(tag))
                    result.addElement(tag);
        }

        return result;
    }

    public void deselectTag(String tag)
    {
        selectedTags.removeElement(tag);
    }

    public void selectTag(String tag)
    {
        if(tag.equals(""))
            return;
        if(!selectedTags.contains(tag))
            selectedTags.addElement(tag);
    }

    public void removeAllSelected()
    {
        // The loop runs over a copy because removeRecent removes from selectedTags while it runs.
        String selected[] = new String[selectedTags.size()];
        selectedTags.copyInto(selected);
        for(int i = 0; i < selected.length; i++)
            removeRecent(selected[i]);

    }

    public boolean isSelected(String tag)
    {
        return selectedTags.contains(tag);
    }

    public void clearSelected()
    {
        selectedTags = new Vector();
    }

    public void selectTags(String selected)
    {
        Vector tags = TemplateUtils.splitByToken(selected, ",");
        // Unlike setSelectedTags, this does not trim tokens, keeps the current selection and
        // leaves the recent list untouched.
        for(int i = 0; i < tags.size(); i++)
            selectTag(tags.elementAt(i).toString());

    }
}
