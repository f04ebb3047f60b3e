package unnamed;

// The game's controller; HostageGame creates it with itself
public class Controller {

    HostageGame game;

    public Controller(HostageGame game) {
        this.game = game;
    }
}
