/*
 * Plain data holder for an id, title, category, group and icon number, all set by the one
 * constructor.
 */
package tj.fsociety.zk;

public class NavItem {
    int id;
    String title;
    String category;
    int group;
    int icon;

    public NavItem(int id, String title, String category, int group, int icon) {
        this.id = id;
        this.title = title;
        this.category = category;
        this.group = group;
        this.icon = icon;
    }
}
