package app.menu;

/**
 * One tile of the home grid: its title and icon drawable.
 */
public class MenuItem {
    public String title;
    public int icon;

    public MenuItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
