/*
 * Holds one episode reference inside a happening: a series name, a product name and an episode
 * file name that together locate an episode file, plus an id. JAXB binds the four string fields
 * directly by field access. getLabelName uses those names to resolve the episode through
 * EpisodeDAO and build display text.
 */
package co.weldebex.dao.series.happening;

import co.weldebex.dao.IModel;
import co.weldebex.dao.title.episode.EpisodeDAO;
import co.weldebex.dao.title.episode.EpisodeModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "HapEpisodeModel")
public class HapEpisodeModel implements IModel {

    @XmlElement(name = "uuid")
    private String uuid = "";

    @XmlElement(name = "seriesName")
    private String seriesName = "";

    @XmlElement(name = "productName")
    private String productName = "";

    @XmlElement(name = "episodeFile")
    private String episodeFile = "";

    public HapEpisodeModel() {
        super();
    }

    /**
     * Field-by-field copy. Every field is an immutable string, so the copy shares nothing mutable
     * with the original. Any failure from Object.clone is turned into an AssertionError.
     */
    @Override
    public HapEpisodeModel clone() {

        try {
            return ((HapEpisodeModel) super.clone());
        } catch (Exception e) {
            throw new AssertionError();
        }

    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * リストアイテムのテキストを取得する
     *
     * @return テキスト
     */
    @Override
    public String getLabelName() {
        // A new EpisodeDAO is built and loaded on every call from the three stored names. For
        // example, productName "A" and an episode titled "B" give "A：B" joined by a full-width
        // colon. When the load returns null, the label is just "A".
        EpisodeDAO dao = new EpisodeDAO(seriesName, productName, episodeFile);
        EpisodeModel epi = dao.loadData();
        if(epi != null) {
            return productName + "\uff1a" + epi.getTextName();
        } else {
            return productName;
        }
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getEpisodeFile() {
        return episodeFile;
    }

    public void setEpisodeFile(String episodeFile) {
        this.episodeFile = episodeFile;
    }

}
