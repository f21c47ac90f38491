package app.weather;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.weather.yr.ForecastSlot;

/**
 * Splits a forecast document into the current slot, the later slots and the first slot of each
 * day. All parsing happens in the constructor, and any exception is swallowed, so check the has
 * methods before reading.
 */
public class ForecastSeries {

    private ForecastSlot current; // Current weather forecast slot

    private ArrayList<ForecastSlot> slots; // List of forecast slots after the current one

    private ArrayList<ForecastSlot> daily; // List of first slots of every day

    private Document document;

    private String fallbackA;
    private String fallbackB;

    /**
     * A null document makes parsing fail at once: slots ends up empty while current and daily stay
     * null.
     */
    public ForecastSeries(Document document){
        this.document = document;
        fallbackA = "-";
        fallbackB = "-";
        parseAll();
    }

    // Some time slots have values specified only in the location element, we must merge them into one
    private void mergeSameLocation(){
        for(Iterator<ForecastSlot> sit = slots.iterator(); sit.hasNext();) {
            ForecastSlot slot = sit.next();
            // A slot whose from and to differ only supplies a symbol. It is copied to the first
            // unmerged slot with equal from and to and the same start, then removed even when no
            // such slot exists.
            if (!slot.getTo().equalsIgnoreCase(slot.getFrom())){ // if the slot holds time range info in time element
                for (int i = 0; i < slots.size(); i++) {
                    if (slots.get(i).getTo().equalsIgnoreCase(slots.get(i).getFrom()) && // if we found slot with same from date and location info
                            !slots.get(i).isMerged() && slot.getFrom().equalsIgnoreCase(slots.get(i).getFrom())) {
                        slots.get(i).setSymbol(slot.getSymbol());  // copy symbol to that slot
                        slots.get(i).setMerged(true);
                        break;
                    }
                }
                sit.remove(); // remove this slot, it was merged
            }
        }
    }

    private void parseTimeSlots(){
        slots = new ArrayList<>();

        for(int i = 0; i < document.getElementsByTagName("time").getLength(); i++) {
            ForecastSlot slot = new ForecastSlot();
            Node timeNode = document.getElementsByTagName("time").item(i);
            // The i-th time element is paired with the i-th location element, so both must appear
            // in the same order and number.
            Node locationNode = document.getElementsByTagName("location").item(i);

            // A missing from or to attribute throws and stops all later steps.
            slot.setFrom(timeNode.getAttributes().getNamedItem("from").getNodeValue());
            slot.setTo(timeNode.getAttributes().getNamedItem("to").getNodeValue());

            NodeList values = locationNode.getChildNodes();

            for(int x = 0; x < values.getLength(); x++){
                Node value = values.item(x);
                String nodeName = value.getNodeName();

                if(nodeName.equalsIgnoreCase("temperature")){
                    slot.setTemperature(value.getAttributes().getNamedItem("value").getNodeValue());
                }
                else if(nodeName.equalsIgnoreCase("windDirection")) {
                    slot.setWindDirectionDeg(value.getAttributes().getNamedItem("deg").getNodeValue());
                    slot.setWindDirectionName(value.getAttributes().getNamedItem("name").getNodeValue());
                }
                else if(nodeName.equalsIgnoreCase("windSpeed")) {
                    // 2 m/s gives "7.2" as km/h.
                    slot.setWindSpeed("" + (3.6F * Float.parseFloat(value.getAttributes().getNamedItem("mps").getNodeValue()))); // Convert m/s to kmph
                }
                else if(nodeName.equalsIgnoreCase("humidity")) {
                    slot.setHumidity(value.getAttributes().getNamedItem("value").getNodeValue());
                }
                else if(nodeName.equalsIgnoreCase("pressure")) {
                    slot.setPressure(value.getAttributes().getNamedItem("value").getNodeValue());
                }
                else if(nodeName.equalsIgnoreCase("dewpointTemperature")) {
                    slot.setDewpoint(value.getAttributes().getNamedItem("value").getNodeValue());
                }
                else if(nodeName.equalsIgnoreCase("symbol")){
                    slot.setSymbol(value.getAttributes().getNamedItem("number").getNodeValue());
                }
            }

            slots.add(slot);
        }
    }

    private void takeCurrent(){
        // With no slots left this throws, leaving current and daily null.
        current = slots.get(0);
        slots.remove(0); // remove it from the remaining slots
    }

    private void buildDailyList(){
        daily = new ArrayList<>();
        // "-" never matches a real date, so the first remaining slot is always added.
        String lastDate = "-";

        daily.clear();

        for(ForecastSlot slot : slots){
            // The date is the text before "T"; a from value without "T" throws here. Slots are in
            // document order, so only the first slot of each date is kept.
            String currentDate = slot.getFrom().substring(0, slot.getFrom().indexOf("T"));
            if(!currentDate.equalsIgnoreCase(lastDate)){ // date is not equal to last one yet
                daily.add(slot); // add slot to list
                lastDate = currentDate;
            }
        }
    }

    private void parseAll(){
        try {
            parseTimeSlots(); // First
            mergeSameLocation(); // Second

            /*
                Both functions above must be called without failure for following functions to do their job correctly!
             */

            takeCurrent();
            // Runs after takeCurrent, so the current slot is never counted as a day's first slot.
            buildDailyList();

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public ForecastSlot getCurrent(){
        return current;
    }

    public ArrayList<ForecastSlot> getDaily(){
        return daily;
    }

    public ArrayList<ForecastSlot> getSlots(){
        return slots;
    }

    public boolean hasCurrent(){ return current != null; }

    public boolean hasDaily(){
        return daily != null && !daily.isEmpty();
    }

    public boolean hasSlots(){
        return slots != null && !slots.isEmpty();
    }
}
