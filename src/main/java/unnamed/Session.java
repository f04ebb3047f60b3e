package unnamed;

// The player on the online board
public class Session {

    public static String registered = "NO";
    public static String playerId;
}
