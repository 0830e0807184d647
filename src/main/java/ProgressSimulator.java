/**
 * Simulates progress: run raises it by 5 every 500 ms until it reaches at least 100, while
 * synchronized accessors let other threads read or set it meanwhile.
 */
public class ProgressSimulator implements Runnable
{
    private int progress = 0;
    private int spare = 0;

    public ProgressSimulator()
    {
    }

    public void run()
    {
        while(!isComplete())
        {
            advance();
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException e)
            {
                // An interrupt stops the simulator; the flag is kept for the caller.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void advance()
    {
        int i = progress + 5;
        // Capped at 100, so 98 steps to 100 rather than 103.
        progress = i <= 100 ? i : 100;
    }

    public synchronized int getProgress()
    {
        return progress;
    }

    public synchronized boolean isComplete()
    {
        // A value set above 100 also counts as complete.
        return progress >= 100;
    }

    public synchronized void setProgress(int progress)
    {
        this.progress = progress;
    }
}
