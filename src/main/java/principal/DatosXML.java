package principal;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lee el archivo XML de números de receta que el colegio entrega a un prescriptor:
 * un elemento raíz con un &lt;prescriptor&gt; y un &lt;receta&gt; por cada número disponible.
 */
public class DatosXML {

    /**
     * Equals 64. procesaXML returns it for every failure and 0 on success, so callers can tell the
     * two apart only by comparing with 0 or with this constant.
     */
    final static int ERROR_XML=0b01000000; // valor de error que espera VentanaPrincipal

    /**
     * Both stay null until procesaXML succeeds. A later failed call keeps the values from the
     * previous success.
     */
    private String numReceta;
    private String prescriptor;

    /**
     * Cuenta las recetas que quedan en el archivo; 0 si no existe, está vacío o no es XML.
     */
    public int compruebaXML(File archivoXml) {
        try {
            // Counts every receta element at any depth, not only the root's children.
            return leeXML(archivoXml).getElementsByTagName("receta").getLength();
        } catch (Exception ex) {
            System.out.println("No se ha podido leer el XML: "+archivoXml);
            return 0;
        }
    }

    /**
     * Carga el primer número de receta y el texto del prescriptor.
     * @return 0 si todo va bien, ERROR_XML si no se puede leer o no quedan recetas
     */
    public int procesaXML(File archivoXml) {
        try {
            Document doc = leeXML(archivoXml);
            NodeList recetas = doc.getElementsByTagName("receta");
            if (recetas.getLength()==0) {
                return ERROR_XML;
            }
            // This is the first receta in document order, the same one borraRecetaXml removes.
            // Loading and deleting refer to the same number only if the file is not changed
            // between the two calls.
            numReceta = recetas.item(0).getTextContent().trim();
            NodeList nodoPrescriptor = doc.getElementsByTagName("prescriptor");
            // A missing prescriptor gives an empty string, not an error.
            prescriptor = nodoPrescriptor.getLength()>0 ? nodoPrescriptor.item(0).getTextContent().trim() : "";
            return 0;
        } catch (Exception ex) {
            System.out.println("No se ha podido procesar el XML: "+archivoXml);
            return ERROR_XML;
        }
    }

    /**
     * Quita del archivo la primera receta (la que se acaba de usar) y lo vuelve a escribir.
     */
    public void borraRecetaXml(File archivoXml) {
        try {
            Document doc = leeXML(archivoXml);
            Node receta = doc.getElementsByTagName("receta").item(0);
            if (receta==null) {
                return;
            }
            // The whitespace-only text just before the receta is removed too, so repeated
            // deletions do not leave blank lines.
            Node anterior = receta.getPreviousSibling();
            if (anterior!=null && anterior.getNodeType()==Node.TEXT_NODE && anterior.getTextContent().isBlank()) {
                anterior.getParentNode().removeChild(anterior); // el salto de línea de la receta
            }
            receta.getParentNode().removeChild(receta);
            // Rewrites the whole file in place. A failure here is only printed, and the caller
            // gets no signal.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(archivoXml));
        } catch (Exception ex) {
            System.out.println("No se ha podido borrar la receta del XML: "+archivoXml);
        }
    }

    /**
     * Parses the file again on every call, so each method sees its current contents.
     */
    private Document leeXML(File archivoXml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(archivoXml);
    }

    public String getNumReceta() {
        return numReceta;
    }

    public String getPrescriptor() {
        return prescriptor;
    }
}
