/*
 * Holds one break taken during a shift, parsed from server JSON. createBreakArrayWithInfo walks a
 * JSON array and converts only entries with status 1 through createShiftBreakWithInfo. Timestamps
 * arrive as epoch seconds and are kept as Date milliseconds.
 */
package au.com.rentavex.easyemployer.api;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EEActualShiftBreak
{
    private int actualShiftBreakId;
    private int positionTypeBreakId;
    private String comment;
    private Date dateStart;
    private Date dateEnd;
    private int maxLength;
    private boolean paid;

    public EEActualShiftBreak()
    {
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public int getActualShiftBreakId()
    {
        return actualShiftBreakId;
    }

    public void setActualShiftBreakId(int actualShiftBreakId)
    {
        this.actualShiftBreakId = actualShiftBreakId;
    }

    public int getPositionTypeBreakId()
    {
        return positionTypeBreakId;
    }

    public void setPositionTypeBreakId(int positionTypeBreakId)
    {
        this.positionTypeBreakId = positionTypeBreakId;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public Date getDateStart()
    {
        return dateStart;
    }

    public void setDateStart(Date dateStart)
    {
        this.dateStart = dateStart;
    }

    public Date getDateEnd()
    {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd)
    {
        this.dateEnd = dateEnd;
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    /**
     * Missing actual_shift_break_id, comment, date_start, date_end or max_length throws
     * JSONException. position_type_break_id is optional and stays 0 when absent, and paid is true
     * only when its value is 1.
     */
    public static EEActualShiftBreak createShiftBreakWithInfo(JSONObject breakObj) throws JSONException
    {
        EEActualShiftBreak outBreak = new EEActualShiftBreak();
        outBreak.setActualShiftBreakId(breakObj.getInt("actual_shift_break_id"));

        if (breakObj.has("position_type_break_id"))
            outBreak.setPositionTypeBreakId(breakObj.getInt("position_type_break_id"));

        outBreak.setComment(breakObj.getString("comment"));
        outBreak.setDateStart(new Date(breakObj.getLong("date_start") * 1000));
        outBreak.setDateEnd(new Date(breakObj.getLong("date_end") * 1000));
        outBreak.setMaxLength(breakObj.getInt("max_length"));
        outBreak.setPaid(breakObj.optInt("paid", 0) == 1);

        return  outBreak;
    }

    /**
     * Returns null for a null array, otherwise a list that may be empty. Entries are kept in array
     * order and only when status is 1, so statuses [1, 0, 1] yield two breaks. An entry without
     * "status" throws JSONException.
     */
    public static ArrayList<EEActualShiftBreak> createBreakArrayWithInfo(JSONArray breakArray) throws JSONException
    {
        ArrayList<EEActualShiftBreak> outBreaks = null;

        if (breakArray != null)
        {
            outBreaks = new ArrayList<EEActualShiftBreak>();
            int index = 0;
            while (index < breakArray.length())
            {
                JSONObject breakObject = breakArray.getJSONObject(index);
                if (breakObject.getInt("status") == 1)
                {
                    outBreaks.add(EEActualShiftBreak.createShiftBreakWithInfo(breakObject));
                }

                index++;
            }
        }

        return outBreaks;
    }
}
