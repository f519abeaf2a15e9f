/*
 * Holds one scheduled appointment at a point of sale (dates, hours, weekday flags, appointment
 * type and coordinates) and moves it between Android components as a Parcel of 23 strings. The
 * date getters keep only the text before the first "T", and the hour getters keep only hours and
 * minutes. The copy constructor builds its copy through those getters, so the copy keeps the
 * shortened forms.
 */
package com.hp.HPPOSManager.Scheduling;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.hp.HPPOSManager.R;

public class Visit
        implements Parcelable {

    public Visit() {}

    public Visit(Parcel parcel) {
        // The array must be exactly 23 long, matching the number of strings writeToParcel writes,
        // and every index below must match the write order there.
        String[] values = new String[23];
        parcel.readStringArray(values);
        // Numbers and booleans come back from their toString forms, so the parse calls always get
        // well-formed text as long as the two orders stay the same.
        this.id = Integer.parseInt(values[0]);
        this.subretailId = Integer.parseInt(values[1]);
        this.posName = values[2];
        this.posCode = values[3];
        this.pointOfSale = values[4];
        this.startDateTime = values[5];
        this.endDateTime = values[6];
        this.hourIn = values[7];
        this.hourOut = values[8];
        this.appointmentTypeId = Integer.parseInt(values[9]);
        this.visitType = values[10];
        this.visitDateTime = values[11];
        this.monday = Boolean.parseBoolean(values[12]);
        this.tuesday = Boolean.parseBoolean(values[13]);
        this.wednesday = Boolean.parseBoolean(values[14]);
        this.thursday = Boolean.parseBoolean(values[15]);
        this.friday = Boolean.parseBoolean(values[16]);
        this.saturday = Boolean.parseBoolean(values[17]);
        this.sunday = Boolean.parseBoolean(values[18]);
        this.longitude = Double.parseDouble(values[19]);
        this.latitude = Double.parseDouble(values[20]);
        this.userId = Integer.parseInt(values[21]);
        this.userRole = Integer.parseInt(values[22]);
    }

    /**
     * A normalizing copy rather than a plain field copy. It stores the date-only start and end,
     * hours cut to hours and minutes, and the localized type label.
     */
    public Visit(Visit other, Context c) {
        this.id = other.getId();
        this.subretailId = other.getSubretailId();
        this.posName = other.getPosName();
        this.posCode = other.getPosCode();
        this.pointOfSale = other.getPointOfSale();
        // getStartDate() keeps only the text before the first "T", so the copy's start value has
        // no time part.
        this.startDateTime = other.getStartDate();
        // getEndDate() also writes the start value into the source visit's end field when that
        // field is null or empty, so this call can change other.
        this.endDateTime = other.getEndDate();
        this.hourIn = other.getHourIn();
        this.hourOut = other.getHourOut();
        this.appointmentTypeId = other.getAppointmentTypeId();
        // visitType gets the label text built from the resources for this Context, not a raw id.
        this.visitType = other.getVisitTypeText(c);
        this.visitDateTime = other.getVisitDate();
        this.monday = other.isMonday();
        this.tuesday = other.isTuesday();
        this.wednesday = other.isWednesday();
        this.thursday = other.isThursday();
        this.friday = other.isFriday();
        this.saturday = other.isSaturday();
        this.sunday = other.isSunday();
        this.longitude = other.getLongitude();
        this.latitude = other.getLatitude();

        this.dateCreated = other.getDateCreated();
        this.userId = other.getUserId();
        this.userRole = other.getUserRole();
    }

    /**
     * The fields default to 0, false or the empty string, except dateCreated, which stays null
     * until it is set.
     */
    private int id = 0;
    private int subretailId = 0;
    private String posName = "";
    private String posCode = "";
    private String pointOfSale = "";
    private String startDateTime = "";
    private String endDateTime = "";
    private String hourIn = "";
    private String hourOut = "";

    /* this is the appointment types id (1 permanent, 2 visit, 3 route) */
    private int appointmentTypeId = 0;
    private String visitType = "";

    private String visitDateTime = "";
    private boolean monday = false;
    private boolean tuesday = false;
    private boolean wednesday = false;
    private boolean thursday = false;
    private boolean friday = false;
    private boolean saturday = false;
    private boolean sunday = false;
    private double longitude = 0;
    private double latitude = 0;
    /**
     * dateCreated is filled only by its setter or the copy constructor, and VisitXmlWriter sends
     * it as its own attribute.
     */
    private String dateCreated;

    private int userId = 0;
    private int userRole = 0;

    public String getDateCreated()
    {
        return this.dateCreated;
    }

    /**
     * Builds one short label for each flagged day, in order from Monday to Sunday, with spaces
     * between them. If only monday and friday are set, the result is mondayI, a space, then
     * fridayI, because trim() drops the last space. If no day is set, it returns "".
     */
    public String getDaysLabel(Context c) {
        String str = "";
        if (this.monday) {
            // Monday is checked first, so starting from "" here gives the same result as starting
            // from str.
            str = "".concat(c.getString(R.string.mondayI)).concat(" ");
        }
        if (this.tuesday) {
            str = str.concat(c.getString(R.string.tuesdayI)).concat(" ");
        }
        if (this.wednesday) {
            str = str.concat(c.getString(R.string.wednesdayI)).concat(" ");
        }
        if (this.thursday) {
            str = str.concat(c.getString(R.string.thursdayI)).concat(" ");
        }
        if (this.friday) {
            str = str.concat(c.getString(R.string.fridayI)).concat(" ");
        }
        if (this.saturday) {
            str = str.concat(c.getString(R.string.saturdayI)).concat(" ");
        }
        if (this.sunday) {
            str = str.concat(c.getString(R.string.sundayI)).concat(" ");
        }
        return str.trim();
    }

    public void setLongitude(double d) {
        this.longitude = d;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDateCreated(String s)
    {
        this.dateCreated = s;
    }

    public void setMonday(boolean flag) {
        this.monday = flag;
    }

    public int getId() {
        return this.id;
    }

    /**
     * appointmentTypeId 1, 2 and 3 each add one resource string. The checks cannot overlap, so at
     * most one string is added, and any other id returns "".
     */
    public String getVisitTypeText(Context c) {


        String str = "";

        if (this.appointmentTypeId == 2)
            str += c.getString(R.string.visit_type_visit);

        if (this.appointmentTypeId == 1)
            str += c.getString(R.string.visit_type_permanent);

        if (this.appointmentTypeId == 3)
            str += c.getString(R.string.visit_type_route);

        return str.trim();
    }

    public void setLatitude(double d) {
        this.latitude = d;
    }

    public void setSubretailId(int subretailId) {
        this.subretailId = subretailId;
    }

    public void setPosName(String posName) {
        this.posName = posName;
    }

    public void setTuesday(boolean flag) {
        this.tuesday = flag;
    }

    public int getSubretailId() {
        return this.subretailId;
    }

    public void setPosCode(String posCode) {
        this.posCode = posCode;
    }

    public void setWednesday(boolean flag) {
        this.wednesday = flag;
    }

    public void setAppointmentTypeId(int appointmentTypeId) {
        this.appointmentTypeId = appointmentTypeId;
    }

    public String getPosName() {
        return this.posName;
    }

    public void setPointOfSale(String pointOfSale) {
        this.pointOfSale = pointOfSale;
    }

    public void setThursday(boolean flag) {
        this.thursday = flag;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPosCode() {
        return this.posCode;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setFriday(boolean flag) {
        this.friday = flag;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }
    public String getPointOfSale() {
        return this.pointOfSale;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setSaturday(boolean flag) {
        this.saturday = flag;
    }

    /**
     * Keeps the text before the first "T". A value with no "T" comes back whole, and "" stays "".
     */
    public String getStartDate() {
        return this.startDateTime.split("T")[0];
    }

    public void setHourIn(String hourIn) {
        this.hourIn = hourIn;
    }

    public void setSunday(boolean flag) {
        this.sunday = flag;
    }

    public String getStartDateTime() {
        return this.startDateTime;
    }

    public void setHourOut(String hourOut) {
        this.hourOut = hourOut;
    }

    /**
     * When the end is null or empty it is first replaced for good with the start value, so a
     * single-day appointment reports the same start and end date.
     */
    public String getEndDate() {
        if ((this.endDateTime == null) || (this.endDateTime.isEmpty())) {
            this.endDateTime = this.startDateTime;
        }
        return this.endDateTime.split("T")[0];
    }

    public void setVisitDateTime(String visitDateTime) {
        this.visitDateTime = visitDateTime;
    }
    /**
     * Has the same lasting fallback to the start value as getEndDate(), so either getter leaves
     * the field filled in.
     */
    public String getEndDateTime() {
        if ((this.endDateTime == null) || (this.endDateTime.isEmpty())) {
            this.endDateTime = this.startDateTime;
        }
        return this.endDateTime;
    }

    /**
     * The value must hold at least one colon, or split returns one part and index 1 throws. The
     * default "" also throws. For "08:30:00" the result is "08:30".
     */
    public String getHourIn() {
        return this.hourIn.split(":")[0] + ":" + this.hourIn.split(":")[1];
    }

    /**
     * Has the same rule as getHourIn(): "17:45:00" gives "17:45", and a value with no colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getHourOut() {
        return this.hourOut.split(":")[0] + ":" + this.hourOut.split(":")[1];
    }

    public int getAppointmentTypeId() {
        return this.appointmentTypeId;
    }

    /**
     * Uses the same date cut as getStartDate(). The text before the first "T" is returned, so a
     * value without "T" comes back unchanged.
     */
    public String getVisitDate() {
        return this.visitDateTime.split("T")[0];
    }

    public String getVisitDateTime() {
        return this.visitDateTime;
    }

    public boolean isMonday() {
        return this.monday;
    }

    public boolean isTuesday() {
        return this.tuesday;
    }

    public boolean isWednesday() {
        return this.wednesday;
    }

    public boolean isThursday() {
        return this.thursday;
    }

    public boolean isFriday() {
        return this.friday;
    }

    public boolean isSaturday() {
        return this.saturday;
    }

    public boolean isSunday() {
        return this.sunday;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public int getUserId() {
        return this.userId;
    }

    public int getUserRole() {
        return this.userRole;
    }

    /**
     * The Parcelable entry point that Android calls to rebuild visits. createFromParcel hands the
     * parcel to the Parcel constructor, and newArray makes a typed Visit array.
     */
    public static final Creator CREATOR = new Creator() {
        public Visit[] newVisitArray(int size) {
            return new Visit[size];
        }

        public Visit fromParcel(Parcel parcel) {
            return new Visit(parcel);
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newVisitArray(size);
        }
    };
    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every numeric and boolean field as text, in the exact index order the Parcel
     * constructor reads back. Adding a field means changing this array, the array size 23 and the
     * reads together.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringArray(new String[] { Integer.toString(this.id) , Integer.toString(this.subretailId)
                , this.posName , this.posCode, this.pointOfSale, this.startDateTime, this.endDateTime, this.hourIn , this.hourOut
                , Integer.toString(this.appointmentTypeId), this.visitType, this.visitDateTime, Boolean.toString(this.monday), Boolean.toString(this.tuesday)
                , Boolean.toString(this.wednesday), Boolean.toString(this.thursday), Boolean.toString(this.friday),Boolean.toString(this.saturday), Boolean.toString(this.sunday)
                , Double.toString(this.longitude), Double.toString(this.latitude), Integer.toString(this.userId), Integer.toString(this.userRole)});
    }
}
