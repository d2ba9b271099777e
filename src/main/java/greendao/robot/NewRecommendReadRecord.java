package greendao.robot;

import java.io.Serializable;

/**
 * Marks a recommended item as read; the id joins the uid and the item id.
 */
public class NewRecommendReadRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    public NewRecommendReadRecord() {
    }

    public NewRecommendReadRecord(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
