/*
 * A plain record shared by GameData and the tests; x and y are his feet in pixels, where
 * drawSoldier stands him.
 */
package jalrania;

/**
 * The soldier the player steers: life, the weapons owned (1 when owned) and the one in hand
 * (0 the starting gun, 1 machine gun, 2 rocket launcher), and where he stands.
 */
class Player {
    int life;
    int maxLife;
    int weapon;
    int machineGun;
    int rocketLauncher;
    int x;
    int y;
}
