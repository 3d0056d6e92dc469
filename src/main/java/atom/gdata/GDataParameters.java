package atom.gdata;

import syrabex.xml.XMLDate;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a GData feed request: updated-min (RFC 3339) and id.
 */
public class GDataParameters {

    private Date updatedMin;
    private String id;

    public void setUpdatedMin(Date updatedMin) {
        this.updatedMin = updatedMin;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The parameters that are set, by their query names.
     */
    public Map<String, String> toQuery() {
        // Insertion order makes updated-min come before id; an empty map means no query.
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (updatedMin != null) {
            q.put("updated-min", XMLDate.format(updatedMin));
        }
        if (id != null) {
            q.put("id", id);
        }
        return q;
    }
}
