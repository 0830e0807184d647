public interface ResponseHandler
{  
    /**
     * Called with the BaseScreen2 the response is handled for.
     */
    void handle(BaseScreen2 screen);

}
