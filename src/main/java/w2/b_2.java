package w2;

import android.os.Process;

public final class b_2 implements Runnable
{
    public final Runnable j;

    // the priority argument is not read; the thread always gets priority 0
    public b_2(Runnable target, int priority)
    {
        this.j = target;
    }

    @Override
    public final void run()
    {
        Process.setThreadPriority(0);
        j.run();
    }
}
