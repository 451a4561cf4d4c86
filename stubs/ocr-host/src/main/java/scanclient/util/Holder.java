// Stand-in for the host's mutable holder of one value.
package scanclient.util;

public class Holder<T>
{
    private T value;

    public Holder()
    {
    }

    public Holder(T value)
    {
        this.value = value;
    }

    public T get()
    {
        return value;
    }

    public void set(T value)
    {
        this.value = value;
    }
}
