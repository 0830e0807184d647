/**
 * Pauses the calling thread for the given milliseconds through a lazily created shared instance.
 * An interrupt is caught, printed and ends the pause early.
 */
public class Sleeper 
{
  public static Sleeper instance;
	
  public static void sleep(int millis)
  {
    getInstance().sleepInstance(millis);
  }

  public void sleepInstance(int millis)
  {
    try 
    {
      Thread.sleep(millis);
    } 
    catch (InterruptedException e) 
    {
      System.out.println("ThreadUtils.sleepNonStatic");
    }
  }
  
  private static Sleeper getInstance()
  {
    if(instance == null) 
    {
      instance = new Sleeper();
    }

    return instance;
  }
}
