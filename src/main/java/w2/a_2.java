package w2;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Every thread gets the same name a and runs its target through b_2, which resets the priority
 * first.
 */
public class a_2 implements ThreadFactory
{
    public final ThreadFactory b = Executors.defaultThreadFactory();
    public final String a;

    public a_2(String name)
    {
        this.a = name;
    }

    @Override
    public Thread newThread(Runnable target)
    {
        Thread thread = b.newThread(new b_2(target, 0));
        thread.setName(a);
        return thread;
    }
}
