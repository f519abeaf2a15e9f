/*
 * Turns a list of visits into an XML string with one Values root and one ROUTE element per visit,
 * each attribute taken from the Visit getters. The writer's own userId goes into every element
 * next to each visit's own user id and role.
 */
package com.hp.HPPOSManager.Scheduling;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlSerializer;

public class VisitXmlWriter {

    /**
     * Written as the userID attribute on every ROUTE. idUser carries each visit's own user id.
     */
    int userId = 0;
    ArrayList<Visit> visits;

    public VisitXmlWriter(ArrayList<Visit> visits, int userId) {
        this.visits = visits;
        this.userId = userId;
    }

    public String toXmlString() {
        // Set only after endDocument() succeeds, so any exception makes the method return "" and
        // never part of a document.
        String str = "";

        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            // Declares UTF-16 encoding and standalone="yes" in the XML header. The text is built
            // in a StringWriter, so no bytes are encoded here.
            serializer.startDocument("UTF-16", true);
            serializer.startTag("", "Values");

            // An empty list gives a document that holds only an empty Values element.
            Iterator<Visit> iterator = this.visits.iterator();
            while (iterator.hasNext()) {
                Visit visit = iterator.next();
                serializer.startTag("", "ROUTE");
                serializer.attribute("", "idUser", String.valueOf(visit.getUserId()));
                serializer.attribute("", "userRole", String.valueOf(visit.getUserRole()));
                serializer.attribute("", "idSubretail", String.valueOf(visit.getSubretailId()));
                serializer.attribute("", "posCode", visit.getPosCode());
                // The date attributes get date-only values because the getters cut at "T". An
                // empty end date takes the start date.
                serializer.attribute("", "dateStart", visit.getStartDate());
                serializer.attribute("", "dateEnd", visit.getEndDate());
                // getHourIn() returns hh:mm, so ":00" adds back the seconds. For example,
                // "08:30:00" becomes "08:30", which is written as "08:30:00".
                serializer.attribute("", "assignHourIn", visit.getHourIn() + ":00");
                serializer.attribute("", "assignHourOut", visit.getHourOut() + ":00");
                serializer.attribute("", "dateVisit", visit.getVisitDate());
                serializer.attribute("", "monday", String.valueOf(visit.isMonday()));
                serializer.attribute("", "tuesday", String.valueOf(visit.isTuesday()));
                serializer.attribute("", "wednesday", String.valueOf(visit.isWednesday()));
                serializer.attribute("", "thursday", String.valueOf(visit.isThursday()));
                serializer.attribute("", "friday", String.valueOf(visit.isFriday()));
                serializer.attribute("", "saturday", String.valueOf(visit.isSaturday()));
                serializer.attribute("", "sunday", String.valueOf(visit.isSunday()));
                // This is the numeric type id, not the localized label that getVisitTypeText()
                // returns.
                serializer.attribute("", "idTypeAppointment", String.valueOf(visit.getAppointmentTypeId()));
                serializer.attribute("", "dateCreated", visit.getDateCreated());
                serializer.attribute("", "userID", Integer.toString(this.userId) );

                serializer.endTag("", "ROUTE");
            }
            serializer.endTag("", "Values");
            serializer.endDocument();

            str = writer.toString();
        } catch (Exception e) {
            // The exception is only printed. Callers cannot tell a failure from a successful
            // result, since both return a String.
            e.printStackTrace();
        }
        return str;
    }
}
