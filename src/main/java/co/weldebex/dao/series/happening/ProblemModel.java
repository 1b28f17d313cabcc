/*
 * A plain data record for one concern, made of a key, a name, two matters, a problem area and a
 * solution area, all strings that start empty rather than null. JAXB maps it to and from XML by
 * its fields. It exposes its key and name through the IModel methods and can copy itself.
 */
package co.weldebex.dao.series.happening;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With field access, JAXB reads and writes the private fields directly under their element names,
 * so the getters and setters play no part in the XML mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ProblemModel")
public class ProblemModel implements IModel
{
    /**
     * ユニークキー
     */
	@XmlElement(name = "uuid")
    private String uuid = "";

    /**
     * 懸念名
     */
	@XmlElement(name = "problemName")
    private String problemName = "";

    /**
     * 懸念事項１
     */
	@XmlElement(name = "matter1")
    private String matter1 = "";

    /**
     * 懸念事項２
     */
	@XmlElement(name = "matter2")
    private String matter2 = "";

    /**
     * 問題の領域
     */
	@XmlElement(name = "problemArea")
    private String problemArea = "";

    /**
     * 解決の領域
     */
	@XmlElement(name = "solutionArea")
    private String solutionArea = "";

    @Override
    public String getUuid()
    {
        return uuid;
    }

    /**
     * The concern name doubles as the label, so setProblemName also changes what getLabelName
     * returns.
     */
    @Override
    public String getLabelName() {
        return problemName;
    }

    /**
     * Cloneable
     */
    @Override
    public ProblemModel clone()
    {
        try
        {
            // Object.clone copies the fields one by one; since every field is an immutable String,
            // the copy shares nothing that can be changed.
            return (ProblemModel)super.clone();
        }
        catch (Exception exp)
        {
            // Any failure of super.clone, such as CloneNotSupportedException, becomes an unchecked
            // error, so callers never handle a checked exception.
            throw new AssertionError();
        }
    }

    public String getProblemName() {
        return problemName;
    }

    public void setProblemName(String problemName) {
        this.problemName = problemName;
    }

    public String getMatter1() {
        return matter1;
    }

    public void setMatter1(String matter1) {
        this.matter1 = matter1;
    }

    public String getMatter2() {
        return matter2;
    }

    public void setMatter2(String matter2) {
        this.matter2 = matter2;
    }

    public String getProblemArea() {
        return problemArea;
    }

    public void setProblemArea(String problemArea) {
        this.problemArea = problemArea;
    }

    public String getSolutionArea() {
        return solutionArea;
    }

    public void setSolutionArea(String solutionArea) {
        this.solutionArea = solutionArea;
    }

    /**
     * The key has a setter but starts empty; a fresh model gets no unique value unless a caller
     * sets one.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
