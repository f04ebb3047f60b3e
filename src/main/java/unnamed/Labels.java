package unnamed;

// Parameter names of the online board
public class Labels {

    public static String scoreKey = "score";
    public static String nameKey = "name";
}
