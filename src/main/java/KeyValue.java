/**
 * Pairs a key string with a value string; two pairs count as equal when their keys match, whatever
 * their values.
 */
public class KeyValue
{
    public String key;
    public String value;

    public KeyValue(String k, String v)
    {
        key = k;
        value = v;
    }

    public boolean equals(Object obj)
    {
        return ((KeyValue)obj).key.equals(key);
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
}
