/*
 * Holds result counts by outcome (success, failure, indefinite, not executed, not executable and
 * info) against a fixed total. The six counts can be changed through setters, but the total is set
 * only by the constructor.
 */
package com.zenrano.xcommon.type;

public class CResultsStats
{
    private int             nbSuccess;
    private int             nbFailure;
    private int             nbIndefinite;
    private int             nbNotExecuted;
    private int             nbNotExecutable;
    private int             nbInfo;
    /**
     * Set once in the constructor; unlike the six counts it has no setter.
     */
    private final int       nbMax;

    /**
     * Starts with every count at zero and a total of 1.
     */
    public CResultsStats()
    {
        this(0, 0, 0, 0, 0, 0, 1);
    }

    /**
     * Values are stored as given; nothing checks that the counts add up to, or stay within, the
     * total.
     */
    public CResultsStats(int nbSuccess, int nbFailure, int nbIndefinite, int nbNotExecuted, int nbNotExecutable, int nbInfo, int nbMax)
    {
        this.nbSuccess = nbSuccess;
        this.nbFailure = nbFailure;
        this.nbIndefinite = nbIndefinite;
        this.nbNotExecuted = nbNotExecuted;
        this.nbNotExecutable = nbNotExecutable;
        this.nbInfo = nbInfo;
        this.nbMax = nbMax;
    }

    /**
     * Counts are joined by '/' in field order, followed by three spaces and the total; counts
     * 3,1,0,0,0,2 with total 6 give "3/1/0/0/0/2   out of 6".
     */
    public String toString()
    {
        String passFailOiStr = "" + nbSuccess + "/" + nbFailure + "/" + nbIndefinite + "/" + nbNotExecuted + "/" + nbNotExecutable + "/" + nbInfo + "" +
                               "   out of " + nbMax;
        return passFailOiStr;
    }

    public int getNbSuccess()
    {
        return nbSuccess;
    }

    public int getNbFailure()
    {
        return nbFailure;
    }

    public int getNbIndefinite()
    {
        return nbIndefinite;
    }

    public int getNbNotExecuted()
    {
        return nbNotExecuted;
    }

    public int getNbNotExecutable()
    {
        return nbNotExecutable;
    }

    public int getNbInfo()
    {
        return nbInfo;
    }

    public int getNbMax()
    {
        return nbMax;
    }

    public void setNbSuccess(int nbSuccess)
    {
        this.nbSuccess = nbSuccess;
    }

    public void setNbFailure(int nbFailure)
    {
        this.nbFailure = nbFailure;
    }

    public void setNbIndefinite(int nbIndefinite)
    {
        this.nbIndefinite = nbIndefinite;
    }

    public void setNbNotExecuted(int nbNotExecuted)
    {
        this.nbNotExecuted = nbNotExecuted;
    }

    public void setNbNotExecutable(int nbNotExecutable)
    {
        this.nbNotExecutable = nbNotExecutable;
    }

    public void setNbInfo(int nbInfo)
    {
        this.nbInfo = nbInfo;
    }
}
