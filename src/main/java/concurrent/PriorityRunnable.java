package concurrent;

import android.os.Process;

public final class PriorityRunnable implements Runnable
{
    public final Runnable task;

    // the priority argument is not read; the thread always gets priority 0
    public PriorityRunnable(Runnable task, int priority)
    {
        this.task = task;
    }

    @Override
    public final void run()
    {
        Process.setThreadPriority(0);
        task.run();
    }
}
