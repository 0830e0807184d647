public class AppException2 extends RuntimeException {

    public AppException2(String message) {
        super(message);    
    }

}
