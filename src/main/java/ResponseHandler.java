public interface ResponseHandler
{  
    /**
     * Called with the CanvasScreen the response is handled for.
     */
    void handle(CanvasScreen screen);

}
