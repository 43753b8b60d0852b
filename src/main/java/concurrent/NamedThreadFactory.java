package concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Every thread gets the same name and runs its target through PriorityRunnable, which resets the
 * priority first.
 */
public class NamedThreadFactory implements ThreadFactory
{
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final String name;

    public NamedThreadFactory(String name)
    {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable target)
    {
        Thread thread = defaultFactory.newThread(new PriorityRunnable(target, 0));
        thread.setName(name);
        return thread;
    }
}
