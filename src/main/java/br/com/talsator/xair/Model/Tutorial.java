/*
 * Holds one tutorial entry: an id, a category, an order index, an int isVideo value, a link, and a
 * title and text each in EN, PT and ES variants. Values arrive through the constructor and are
 * then read or replaced through the getters and setters, which assign and return fields as they
 * are, with no checks.
 */
package br.com.talsator.xair.Model;

public class Tutorial {
    /**
     * Fields have package access, so other classes in this package can read and write them
     * directly without going through the setters.
     */
    String idTutorial;
    String category;
    int orderIndex;
    int isVideo;
    String title;
    String titlePT;
    String titleES;
    String link;
    String textEN;
    String textPT;
    String textES;

    /**
     * Parameters are not in field order: title comes first, before idTutorial, and titlePT and
     * titleES follow orderIndex. Positional callers must match this signature, not the field list.
     */
    public Tutorial(String title, String idTutorial, String category, int orderIndex, String titlePT, String titleES, int isVideo, String link, String textEN, String textPT, String textES) {
        this.idTutorial = idTutorial;
        this.category = category;
        this.orderIndex = orderIndex;
        this.isVideo = isVideo;
        this.title = title;
        this.titlePT = titlePT;
        this.titleES = titleES;
        this.link = link;
        this.textEN = textEN;
        this.textPT = textPT;
        this.textES = textES;
    }

    public String getIdTutorial() {
        return idTutorial;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public String getTitle() {
        return title;
    }

    public String getTitlePT() {
        return titlePT;
    }

    public String getTitleES() {
        return titleES;
    }

    public String getLink() {
        return link;
    }

    public String getTextEN() {
        return textEN;
    }

    public String getTextPT() {
        return textPT;
    }

    public String getTextES() {
        return textES;
    }

    public void setIdTutorial(String idTutorial) {
        this.idTutorial = idTutorial;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setIsVideo(int isVideo) {
        this.isVideo = isVideo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitlePT(String titlePT) {
        this.titlePT = titlePT;
    }

    public void setTitleES(String titleES) {
        this.titleES = titleES;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTextEN(String textEN) {
        this.textEN = textEN;
    }

    public void setTextPT(String textPT) {
        this.textPT = textPT;
    }

    public void setTextES(String textES) {
        this.textES = textES;
    }
}
