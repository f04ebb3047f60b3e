package unnamed;

// A goon or hostage in one of the six windows, or (with the game) the player's cursor
public class Actor {

    public static int slotCount = 6;
    // frames in the goon strip 0x3000 and the hostage strip 0x3800
    public static int frameWidth = 40;
    public static int frameHeight = 80;
    public static int smallWidth = 30;
    public static int smallHeight = 60;
    public static int goonOffset = 0;
    public static int hostageOffset = 0;
    // ticks before a goon fires, and before it leaves: under two spawn intervals at the fastest level (5)
    static final int AIM_DELAY = 6;
    static final int LIFETIME = 9;

    public int x;
    public int y;
    public byte slot;
    public boolean visible;
    public boolean active;
    public boolean alive;
    public boolean armed;
    public boolean fired;
    public boolean killed;
    public boolean dying;
    public boolean hit;
    public boolean hostageHit;
    public boolean exited;
    public boolean flashing;
    public boolean ammoBonus;
    public boolean healthBonus;
    public boolean weaponBonus;
    public int kind;
    public int goonType;
    public int hostageType;
    public int health;
    public int age;
    public int aimTicks;
    public int aimDelay;
    public int lifetime;
    public int shots;
    public int exitState;
    public int flashTicks;
    HostageGame game;

    public Actor(byte slot) {
        this.slot = slot;
        init();
    }

    public Actor(HostageGame game) {
        this.game = game;
        visible = true;
    }

    // the window is empty again
    public void init() {
        active = false;
        alive = true;
        armed = false;
        fired = false;
        killed = false;
        dying = false;
        hit = false;
        hostageHit = false;
        exited = false;
        flashing = false;
        ammoBonus = false;
        healthBonus = false;
        weaponBonus = false;
        kind = -1;
        goonType = -1;
        hostageType = -1;
        health = 0;
        age = 0;
        aimTicks = 0;
        shots = 0;
        exitState = 0;
        flashTicks = 0;
        aimDelay = AIM_DELAY;
        lifetime = LIFETIME;
    }
}
