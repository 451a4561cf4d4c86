/*
 * Finds the users linked to a tree node and emails them a notification. listInvolvedUsers collects
 * integer user ids, without duplicates, from two sources: the users on the node's ancestors, and
 * owners and listed ids that depend on the node type. sendNodeNotification takes a Vector of such
 * ids and turns it into distinct email addresses. It then builds an XML parameter fragment for the
 * node and hands both to a NotificationThread that it starts. The two methods share no state: a
 * caller passes the first one's result to the second. All lookups come from DataAccess.queries()
 * as XML strings, which CXmlDocumentFactory parses.
 */
package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** Class that has the purpose of finding the users which are 
    linked to a node and of sending them notifications. 
*/
public class InvolvedUsersNotifier
implements 
AcmeMarker,
IConstants
{

    /**
     * Returns a raw Vector of Integer ids in the order first found: ancestor users first, then the
     * ids added for the node type. Each add is guarded by contains, which compares boxed Integers
     * by value, so an id reached by two routes appears once.
     */
    public static Vector listInvolvedUsers(
        short nodeType, 
        int nodeId, 
        CLocalization localization
        )
    {

        Vector involvedUsers = new Vector();
        Document XmlDoc;
        NodeList objects, list;


        // get the ancestors
        String xmlListAncestors = 
            DataAccess.queries().getAncestorsXml("" + 
            nodeType, "" + nodeId, 
            localization);         
        // The ancestor list arrives as one XML string and is parsed once into a DOM, and the XPath
        // below reads its object elements.
        XmlDoc = CXmlDocumentFactory.createXMLDoc(
            xmlListAncestors);

        // build a vector containing the ids of 
        // people related to the node.
        // NOTE: we have to prevent from having
        // duplicated elements.
        String xPathQuery = "objects/object";
        objects = CXmlDocumentFactory.getNodeObjListFromXPath(
            XmlDoc, 
            xPathQuery
            );
        for (int n=0; n < objects.getLength(); n++) {

            // The first four characters of userUniqueId are dropped and the rest is parsed as an
            // int, so "abcd17" yields 17. Nothing here catches a missing attribute, a value
            // shorter than four characters or a non-numeric remainder, so any of these throws out
            // of the method.
            int activity_user_id = Integer.parseInt(objects
                .item(n)
                .getAttributes()
                .getNamedItem("userUniqueId")
                .getNodeValue()
                .substring(4));
            if ( ! involvedUsers.contains(activity_user_id) ) {
                involvedUsers.add(activity_user_id);
            }

        }

        // Types 4, 5, 7, 8, 11 and 27 add nothing beyond the ancestor users, while types 6, 9 and
        // 10 add owners and listed ids read for the node.
        switch (nodeType) {
            case 4:
            case 5:
            case 7:
            case 8:
            case 11:
            case 27:
                break;
            case 6:
                // retrieve the owner
                try {
                    // A null or non-numeric owner id makes parseInt throw NumberFormatException,
                    // which the empty catch swallows, so the owner is skipped and the dispatcher
                    // lookup still runs.
                    String owner_id = DataAccess
                        .queries()
                        .getFlowOwnerId("" + nodeId);
                    if ( ! involvedUsers.contains(Integer.parseInt(owner_id)) ) {
                        involvedUsers.add(Integer.parseInt(owner_id));
                    }
                } catch (NumberFormatException e1) { }
                // retrieve the dispatcher
                try {
                    String dispatcher_id = DataAccess
                        .queries()
                        .getFlowDispatcherId("" + nodeId);
                    if ( ! involvedUsers.contains(Integer.parseInt(dispatcher_id)) ) {
                        involvedUsers.add(Integer.parseInt(dispatcher_id));
                    }
                } catch (NumberFormatException e1) { }
                
                break;
            case 9:
                // retrieve the owner
                try {
                    String owner_id = DataAccess
                        .queries()
                        .getActivityDiagramOwnerId("" + nodeId);              
                    if ( ! involvedUsers.contains(Integer.parseInt(owner_id)) ) {
                        involvedUsers.add(Integer.parseInt(owner_id));
                    }
                } catch (NumberFormatException e1) { }
                // retrieve the ids listed for the node
                String xmlActivityPanels = 
                    DataAccess
                    .queries()
                    .getActivityPanelsXml("" + nodeId);
                Document domActivityPanels = 
                    CXmlDocumentFactory
                    .createXMLDoc(xmlActivityPanels);
                list = CXmlDocumentFactory.getNodeObjListFromXPath(
                    domActivityPanels, 
                    "list/object"
                    ); 
                // Unlike the owner id, these ids are parsed outside any try block, so a
                // non-numeric id ends the method with a NumberFormatException.
                for (int n=0; n < list.getLength(); n++) {
                    String apv_id = list.item(n).getAttributes().getNamedItem("id").getNodeValue();
                    if ( ! involvedUsers.contains(Integer.parseInt(apv_id)) ) {
                        involvedUsers.add(Integer.parseInt(apv_id));
                    }
                }
                break;
            case 10:
                // The lookups in this loop depend on nodeId and not on nC, so each connector whose
                // right is 1 repeats the same queries. The contains checks make the result the
                // same as a single pass, and when no connector has right 1, type 10 adds nothing.
                for (int nC=0; nC < AppContext.connectorConfig.nbConnectors; nC++) {

                    if ( AppContext.connectorRights[nC] == 1 ) {                        

                        // retrieve the owner
                        try {
                            String owner_id = DataAccess
                                .queries()
                                .getObjectiveOwnerId("" + nodeId);
                            if ( ! involvedUsers.contains(Integer.parseInt(owner_id)) ) {
                                involvedUsers.add(Integer.parseInt(owner_id));
                            }
                        } catch (NumberFormatException e1) { }
                        String xmlObjectives = 
                            DataAccess
                            .queries()
                            .getObjectivesXml("" + nodeId);
                        Document domObjectives = 
                            CXmlDocumentFactory.createXMLDoc(xmlObjectives);
                        list = CXmlDocumentFactory.getNodeObjListFromXPath(
                            domObjectives, 
                            "list/object"
                            ); 
                        for (int n=0; n < list.getLength(); n++) {
                            String a_user_id = list
                                .item(n)
                                .getAttributes()
                                .getNamedItem("id")
                                .getNodeValue();
                            if ( ! involvedUsers.contains(Integer.parseInt(a_user_id)) ) {
                                involvedUsers.add(Integer.parseInt(a_user_id));
                            }                                            
                        }   

                        String xmlDeliverables = 
                            DataAccess
                            .queries()
                            .getDeliverablesXml("" + nodeId);
                        Document domDeliverables = 
                            CXmlDocumentFactory.createXMLDoc(xmlDeliverables);
                        list = CXmlDocumentFactory.getNodeObjListFromXPath(
                            domDeliverables, 
                            "list/object"
                            ); 
                        for (int n=0; n < list.getLength(); n++) {
                            String a_user_id = list
                                .item(n)
                                .getAttributes()
                                .getNamedItem("id")
                                .getNodeValue();
                            if ( ! involvedUsers.contains(Integer.parseInt(a_user_id)) ) {
                                involvedUsers.add(Integer.parseInt(a_user_id));
                            }                                            
                        }   

                    }
                }
                break;
            // An unknown type is only traced, at level 2, and the ancestor users found above are
            // still returned.
            default:
                CTraceUtils.trace((short) 2,AppContext.traceLevel, true, "[panel crt comp]  ", "type not recognized!");
        } 

        CTraceUtils.trace((short) 3,AppContext.traceLevel, true, "[panel crt comp]  ", "involved users: " + involvedUsers);

        return involvedUsers;

    }

    /**
     * Each element of involvedUsers is turned into a string for the email query. Delivery runs on
     * the NotificationThread started at the end, so this method returns without waiting for it.
     */
    public static void sendNodeNotification(
        short nodeType, 
        int nodeId, 
        String nodeName, 
        String message, 
        String senderName, 
        Vector involvedUsers,
        boolean notifyAlert,
        boolean notifyComment,
        CLocalization localization)
    {
    
        CTraceUtils.trace((short) 3,AppContext.traceLevel, true, "[panel crt comp]  ", "Sending the message email notification");
        CTraceUtils.trace((short) 3,AppContext.traceLevel, true, "[panel crt comp]  ", "- node type     = " + nodeType);    
        CTraceUtils.trace((short) 3,AppContext.traceLevel, true, "[panel crt comp]  ", "- node id       = " + nodeId);    
        CTraceUtils.trace((short) 3,AppContext.traceLevel, true, "[panel crt comp]  ", "- node name     = " + nodeName);
        CTraceUtils.trace((short) 3,AppContext.traceLevel, true, "[panel crt comp]  ", "- message       = " + message);
        CTraceUtils.trace((short) 3,AppContext.traceLevel, true, "[panel crt comp]  ", "- involvedUsers = " + involvedUsers);
        CTraceUtils.trace((short) 3,AppContext.traceLevel, true, "[panel crt comp]  ", "- senderName    = " + senderName);            
        
        
        // build the xml specific to the current node
        short type = NodeTypeNames.getTreeType(nodeType);
        // The parameters are sibling elements with no enclosing root, passed on as one string. The
        // name and sender are escaped so that markup in them cannot break the fragment.
        StringBuffer sb_params = new StringBuffer();
            sb_params.append("<treeType>"   + type +                         "</treeType>");
            sb_params.append("<type>"       + nodeType +                     "</type>");
            sb_params.append("<id>"         + nodeId +                       "</id>");
            sb_params.append("<name>"       + CTextUtils.escapeAttributeString(nodeName) +       "</name>"); 
            sb_params.append("<sender>"     + CTextUtils.escapeAttributeString(senderName) +     "</sender>");
            // Mentions are read from the raw message, before conversion, and travel to
            // NotificationThread as userCausals.
            Vector userCausals = MentionParser.parseMentions(message);
            // A random value from 0 to Integer.MAX_VALUE, kept as a decimal string, so that
            // pseudoHtmlToHtml and NotificationThread receive the same seed.
            String internalVariationSeed = "" + Math.round(Math.random() * Integer.MAX_VALUE);
            // CDATA keeps the HTML tags of the converted message as text inside the message
            // element instead of parsing them as XML.
            sb_params.append("<message>"
                        + "<![CDATA[" 
                            + CConversionUtils.pseudoHtmlToHtml(message, true, false, true, true, internalVariationSeed)
                        + "]]>" 
                        + "</message>");


        // get the list of the emails
        Vector list_email = new Vector();
        // Users who share an address are merged here, because contains compares Strings by value.
        for (int n=0; n < involvedUsers.size(); n++) {
            String DBemail_usr = 
            DataAccess
            .queries()
            .getUserEmail("" + involvedUsers.get(n));
            if ( ! list_email.contains(DBemail_usr) ) {
                list_email.add(DBemail_usr);
            }
        }


        // send the email notification for the node in question
        new NotificationThread(
            list_email,
            new Vector(), 
            notifyAlert, 
            notifyComment, 
            sb_params.toString(), 
            userCausals, 
            internalVariationSeed).start();
    }  

}
