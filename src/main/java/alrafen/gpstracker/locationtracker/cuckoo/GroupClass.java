/*
 * Plain data holder whose public fields and no-argument constructor let Firebase map a database
 * child to and from this type.
 */
package alrafen.gpstracker.locationtracker.cuckoo;

/**
 * A family member as stored under Users/<uid>/FamilyMembers.
 */
public class GroupClass {

    public String name;
    public String imageUrl;
    public String userId;

    public GroupClass() {
    }

    public GroupClass(String name, String imageUrl, String userId) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.userId = userId;
    }
}
