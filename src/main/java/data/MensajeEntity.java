/*
 * A mutable bean with one field per column, filled through the all-fields constructor or field by
 * field through the no-argument constructor and setters.
 */
package data;

/**
 * One row of the "Mensaje" table: a push alert as it was received and whether the user opened it.
 */
public class MensajeEntity {

    /**
     * Boxed, so null until set; the tests store a push alert under its own id and load it back by
     * that id.
     */
    private Long idMensaje;
    /**
     * Picture URL text; the tests use the text "null" for none, and an unreachable URL still gives
     * a notification, only without a picture.
     */
    private String image;
    private Boolean background;
    /**
     * An empty subtitle means NotificationHelper shows nothing, as NotificationHelperTest checks.
     */
    private String subtitle;
    private String title;
    /**
     * Extra JSON text; choices listed under Multimedia.Opciones become notification actions, in
     * order.
     */
    private String json;
    /**
     * Together with subtipo, values such as "ALERTA" and "STOP", or "SECUREPARKING" for both,
     * decide how the alert is handled.
     */
    private String tipo;
    private String subtipo;
    private String timestamp;
    private Boolean clicked;

    public MensajeEntity() {
    }

    public MensajeEntity(Long idMensaje, String image, Boolean background, String subtitle, String title, String json, String tipo, String subtipo, String timestamp, Boolean clicked) {
        this.idMensaje = idMensaje;
        this.image = image;
        this.background = background;
        this.subtitle = subtitle;
        this.title = title;
        this.json = json;
        this.tipo = tipo;
        this.subtipo = subtipo;
        this.timestamp = timestamp;
        this.clicked = clicked;
    }

    public Long getIdMensaje() {
        return idMensaje;
    }

    public void setIdMensaje(Long idMensaje) {
        this.idMensaje = idMensaje;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Boolean getBackground() {
        return background;
    }

    public void setBackground(Boolean background) {
        this.background = background;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getSubtipo() {
        return subtipo;
    }

    public void setSubtipo(String subtipo) {
        this.subtipo = subtipo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Boolean getClicked() {
        return clicked;
    }

    public void setClicked(Boolean clicked) {
        this.clicked = clicked;
    }
}
