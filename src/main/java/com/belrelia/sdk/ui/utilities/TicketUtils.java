package com.belrelia.sdk.ui.utilities;

import android.content.Context;

import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Seat summaries of a group of tickets.
 */
public class TicketUtils {

    /** The tickets' section, or the "split sections" label when they differ. */
    public static String getSection(List<Ticket> tickets, Context context) {
        List<String> sections = new ArrayList<>();
        for (Ticket ticket : tickets) sections.add(ticket.getSection());
        return single(sections, context.getString(R.string.split_sections));
    }

    /** The tickets' row, or the "multiple" label when they differ. */
    public static String getRow(List<Ticket> tickets, Context context) {
        List<String> rows = new ArrayList<>();
        for (Ticket ticket : tickets) rows.add(ticket.getRow());
        return single(rows, context.getString(R.string.multiple));
    }

    /** "12" for one seat, "12-14" from the lowest to the highest numbered seat, else the seats joined. */
    public static String getSeatRange(List<Ticket> tickets) {
        if (tickets.isEmpty()) return "";
        if (tickets.size() == 1) return String.valueOf(tickets.get(0).getSeat());
        try {
            int low = Integer.MAX_VALUE;
            int high = Integer.MIN_VALUE;
            for (Ticket ticket : tickets) {
                int seat = Integer.parseInt(ticket.getSeat().trim());
                low = Math.min(low, seat);
                high = Math.max(high, seat);
            }
            return low + "-" + high;
        } catch (RuntimeException notNumbers) {
            StringBuilder seats = new StringBuilder();
            for (Ticket ticket : tickets) {
                if (seats.length() > 0) seats.append(',');
                seats.append(ticket.getSeat());
            }
            return seats.toString();
        }
    }

    private static String single(List<String> values, String several) {
        String first = values.isEmpty() ? "" : String.valueOf(values.get(0));
        for (String value : values) {
            if (!first.equals(String.valueOf(value))) return several;
        }
        return first;
    }
}
