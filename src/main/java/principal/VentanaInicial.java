/*
 * Builds the start window that decides which XML file feeds the rest of the program. The
 * constructor first reads a path saved in the ruta file under the user's home folder. If that path
 * is non-empty and no non-empty path came in args, it checks that saved file with
 * DatosXML.compruebaXML; otherwise it checks args[0] and, when that file reports prescriptions,
 * opens VentanaPrincipal at once. Seleccionar XML picks another file through a chooser filtered to
 * XML and stores it in archivoXml, and Continuar checks archivoXml again before passing it to
 * VentanaPrincipal. Throughout, the count returned by compruebaXML decides whether Continuar is
 * enabled.
 */
package principal;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

/**
 * Ventana de bienvenida que permite seleccionar el archivo XML de datos.
 */
public final class VentanaInicial extends JFrame {

    private JLabel logo, titulo1, titulo2, titulo3, jlArchivoXml, jlNumRecetas;
    private JButton bContinuar, bBuscar, bSalir;
    public File archivoXml;
    
    /**
     * Constructor, crea la ventana inicial. En este método se introducen los datos de trabajo.
     * @param args Si se introduce una ruta al ejecutar, se carga directamente el archivo XML
     */
    public VentanaInicial(String args[]){
        // num ends up nonzero only when the saved line has text. argumento stays true unless
        // args[0] exists and is non-empty.
        int numeroRecetas=0, num=0;
        DatosXML datosXML = new DatosXML ();
        String ruta="";
        boolean argumento=true;
        // Nombre Ventana
        creaVentanaBienvenida();
        // Etiquetas
        creaEtiquetas(args);
        
        // Archivo que guarda la ruta del XML
        File xmlCargado = new File(System.getProperty("user.home") + "/RecetasGeneradasXML/ruta");
        // Only the first line of the file is read. If the file cannot be opened, ruta keeps its
        // initial value, and if the file has no line, readLine leaves ruta null.
        FileReader fr = null;
        try {
            fr = new FileReader(xmlCargado);
            BufferedReader br = new BufferedReader(fr);
            ruta=br.readLine();
        } catch (IOException ex) {
            System.out.println("No se ha encontrado el archivo de rutas, continua la ejecución");
        }
        System.out.println("La ruta es: "+ruta);
        // Either statement may throw: ruta is null when the file had no line, and args may have no
        // element. Because both are in one try, a failure on ruta skips the args check, leaving
        // num at 0 and argumento true, so the else branch runs.
        try{
            num=ruta.compareTo("");
            argumento=args[0].isEmpty();
        }catch(Exception ex){
            System.out.println("El archivo de rutas o args esta vacio");
        }
        // Example: a saved path with no program arguments gives a nonzero num and argumento true,
        // so the saved file is used. Starting with a non-empty path makes argumento false, so the
        // path in args is used instead.
        if(num!=0 && argumento){
            //A partir de la ruta, se testea
            // The saved path enables Continuar only when it holds at least one prescription, and
            // only then becomes archivoXml.
            numeroRecetas=datosXML.compruebaXML(new File(ruta));
            jlArchivoXml.setText("Archivo XML: "+ruta);
            if (numeroRecetas>0) {
                jlNumRecetas.setText("Recetas Disponibles: "+Integer.toString(numeroRecetas));
                bContinuar.setEnabled(true);
                archivoXml=new File(ruta);
            }else{
                jlNumRecetas.setText("No quedan recetas disponibles. Seleccione otro XML");
            }
        }else{
            // This branch also runs when there is no saved path and args is empty. The index error
            // is caught there and the count is forced to 0.
            try {
            numeroRecetas=datosXML.compruebaXML(new File(args[0]));
            jlArchivoXml.setText("Archivo XML: "+args[0]);
            } catch (Exception ex) {
            System.out.println("Args no contiene ningun archivo");
            numeroRecetas=0;
            }
            System.out.println("NUMERO RECETAS ES "+numeroRecetas);

            // When the file has prescriptions, the start window is disposed and VentanaPrincipal
            // opens directly, so Continuar is never pressed. archivoXml is not assigned on this
            // path.
            if (numeroRecetas>0) {
            jlNumRecetas.setText(""+numeroRecetas);
            this.dispose();
            System.out.println("LANZO VENTANA PRINCIPAL");
            new VentanaPrincipal(new File(args[0]));
            }
            else{
                System.out.println("EL XML NO TIENE RECETAS");
                bContinuar.setEnabled(false);
                jlNumRecetas.setText("No quedan recetas disponibles. Seleccione otro XML");
            }
        }
        // fr stays null when opening the ruta file failed, so only a reader that was actually
        // opened is closed.
        if (fr != null) {
            try {
                 fr.close();
            } catch (IOException ex) {
                System.out.println("Error al cerrar el FileReader");
            }
        }           
    }
    
    /**
     * The frame is made visible here, before creaEtiquetas adds its components, which is why
     * creaEtiquetas ends with validate and repaint.
     */
    public void creaVentanaBienvenida(){
        this.setSize(500, 370);
	this.setIconImage (new ImageIcon(getClass().getResource("/imagenes/logoVentana.gif")).getImage());
        this.setLayout(null);
        this.setTitle("Gestor Recetas XML");
        this.setLocationRelativeTo(null);
        this.setVisible(true);
        this.setResizable(false);
        this.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    }
    
    /**
     * Every component gets absolute bounds because the frame uses a null layout. jlArchivoXml
     * shows args[0] when it exists; indexing an empty array throws, and the fallback text is shown
     * instead.
     */
    public void creaEtiquetas(String args[]){
        
        logo = new JLabel();
	logo.setIcon (new ImageIcon (getClass().getResource ("/imagenes/logo.jpg")));
        logo.setBounds(0, 50, 400, 89);
        
	titulo1 = new JLabel ();
	titulo1.setText ("Gestor de Recetas en XML");
	titulo1.setBounds (30, 200, 400, 30);
	titulo1.setFont (new java.awt.Font ("Arial", 0, 18));
        
        titulo2 = new JLabel ();
	titulo2.setText ("Consejo de Dentistas");
	titulo2.setBounds (30, 230, 400, 30);
	titulo2.setFont (new java.awt.Font ("Arial", 0, 14));
        
        titulo3 = new JLabel ();
	titulo3.setText ("2013");
	titulo3.setBounds (30, 250, 400, 30);
	titulo3.setFont (new java.awt.Font ("Arial", 0, 11));
        titulo3.setForeground(Color.GRAY);
        
        jlArchivoXml = new JLabel ();
        try{
            jlArchivoXml.setText ("Archivo XML: "+args[0]);
        }catch(Exception ex){
            System.out.println("No hay archivo en args");
            jlArchivoXml.setText ("No se ha encontrado el Archivo XML");
        }
	jlArchivoXml.setBounds (30, 300, 400, 30);
	jlArchivoXml.setFont (new java.awt.Font ("Tahoma", 0, 11));
        
        jlNumRecetas = new JLabel ();
	jlNumRecetas.setText ("");
	jlNumRecetas.setBounds (30, 280, 350, 30);
	jlNumRecetas.setFont (new java.awt.Font ("Tahoma", 1, 11));

        bContinuar = new JButton();
	bContinuar.setText ("Continuar");
	bContinuar.setBounds (320, 175, 150, 30);
        // Continuar starts disabled and is enabled only after a file reports at least one
        // prescription.
        bContinuar.setEnabled(false);
	bContinuar.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed (java.awt.event.ActionEvent evt) {
			bContinuarActionPerformed(evt);
		}
	});
        
        bBuscar = new JButton();
	bBuscar.setText ("Seleccionar XML");
	bBuscar.setBounds (320, 210, 150, 30);
	bBuscar.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed (java.awt.event.ActionEvent evt) {
			bBuscarActionPerformed(evt);
		}
	});
        
	bSalir = new JButton();
	bSalir.setText ("Salir");
	bSalir.setBounds (320, 245, 150, 30);
	bSalir.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed (java.awt.event.ActionEvent evt) {
			bSalirActionPerformed(evt);
		}
	});
        this.add(logo);
        this.add(titulo1);
        this.add(titulo2);
        this.add(titulo3);
        this.add(jlArchivoXml);
        this.add(jlNumRecetas);
        this.add(bContinuar);
        this.add(bBuscar);
        this.add(bSalir);
        this.validate();
        this.repaint();
    }
    
    /**
     * Opens a chooser limited to XML files and returns the approved file, or null for cancel or
     * any other result. An approved file is returned even when it has no prescriptions; in that
     * case Continuar is disabled and the label says so, otherwise Continuar is enabled. An
     * exception from compruebaXML counts as zero prescriptions.
     */
    private File ventSeleccion () {
        JFileChooser ventana= new JFileChooser();
        int seleccion=0,recetasDisp=0;
        DatosXML nuevoXML = new DatosXML();
        ventana.setDialogType(JFileChooser.CUSTOM_DIALOG); // diálogo personalizado
        ventana.setApproveButtonText ("Seleccionar");
        ventana.setApproveButtonToolTipText("Seleccione el archivo XML");
        ventana.setDialogTitle("Seleccione el archivo XML");
        ventana.setSize(400,400);
        // Both spellings are listed, but the filter lowercases the extensions and the path before
        // comparing, so matching ignores case either way.
        FileFilter filtro = new ExtensionFileFilter("Archivos XML",new String[]{"xml", "XML"});
        ventana.setFileFilter(filtro);
        ventana.setBounds (20, 110, 550, 350);
        
        seleccion=ventana.showOpenDialog(this);
        if (seleccion==JFileChooser.CANCEL_OPTION) {
            ventana.setVisible(false);
        }
        if (seleccion==JFileChooser.APPROVE_OPTION) {
            jlArchivoXml.setText("Archivo XML: "+ventana.getSelectedFile().toString());
            try{
                recetasDisp=nuevoXML.compruebaXML(ventana.getSelectedFile());
                jlArchivoXml.setText("Archivo XML: "+ventana.getSelectedFile().toString());
            }catch(Exception ex){
                System.out.println("Excepcion en arg (VentanaInicial)");
                recetasDisp=0;
            }
            System.out.println("NUMERO RECETAS ES "+recetasDisp);
            if (recetasDisp<=0) {
                System.out.println("NO HAY RECETAS");
                bContinuar.setEnabled(false);
                jlNumRecetas.setText ("No quedan recetas disponibles. Seleccione otro XML");
                return ventana.getSelectedFile();
            }else {
                bContinuar.setEnabled(true);
                return ventana.getSelectedFile();
            }
        }
        return null;
    }

    /**
     * The file is checked again at click time rather than relying on an earlier count. Fewer than
     * one prescription opens VentanaError and keeps this window. On success this window is only
     * hidden, not disposed, before VentanaPrincipal gets archivoXml.
     */
    private void bContinuarActionPerformed (ActionEvent evt) {
        DatosXML datosXML = new DatosXML();
        int numRecetas = datosXML.compruebaXML(archivoXml);
        if (numRecetas<1) {
            new VentanaError("El archivo seleccionado no tiene Recetas disponibles");
        }else{
            this.setVisible(false);
            System.out.println("LANZO VENTANA PRINCIPAL");
            new VentanaPrincipal(archivoXml);
        }
    }

    /**
     * ventSeleccion has already set Continuar and the file label; this method checks the chosen
     * file again to write the count message. Only a non-null choice replaces archivoXml, so
     * cancelling the chooser keeps the previous file.
     */
    private void bBuscarActionPerformed(ActionEvent evt) {
        File xmlSeleccionado = ventSeleccion();
        DatosXML datosXML = new DatosXML ();
        if (xmlSeleccionado!=null) {
            archivoXml = xmlSeleccionado;
            int numeroRecetas = datosXML.compruebaXML(this.archivoXml);
            jlArchivoXml.setText ("Archivo XML: "+archivoXml.toString());

            if (numeroRecetas>0) {
                jlNumRecetas.setText ("Recetas Disponibles: "+Integer.toString(numeroRecetas));
            }else {
                jlNumRecetas.setText ("No quedan recetas disponibles. Seleccione otro XML");
            }
        }
    }

    private void bSalirActionPerformed (ActionEvent evt) {
        System.exit (0);
    }
    
    /**
     * Pauses the calling thread for the given milliseconds; an interruption is only printed.
     */
    private static void dormir(int ms){
        try {
	Thread.sleep(ms);
	} catch (InterruptedException ex) {
        System.out.println("Ha fallado el sleep");
	}
    }
    
    // Clase interna para el filtro
    class ExtensionFileFilter extends FileFilter{
        
        /**
         * Chooser filter that accepts every directory, so the user can browse folders, and any
         * file whose path ends with a dot followed by one of the stored extensions.
         */
        String description;
        String extensions[];
        public ExtensionFileFilter(String description, String extension){
            this(description, new String[] { extension });
        }
        /**
         * A null description falls back to the first extension. The array is cloned before
         * lowercasing so that the caller's array keeps its original spelling.
         */
        public ExtensionFileFilter(String description, String extensions[]){
            if(description==null){
                this.description = extensions[0];
            } else {
                this.description = description;
            }
            this.extensions = extensions.clone();
            toLower(this.extensions);
        }
        private void toLower(String array[]){
            int n = array.length;
            for(int i=0;i<n;i++){
                array[i]=array[i].toLowerCase();
            }
        }
        public String getDescription(){
            return description;
        }
        /**
         * Example: with extension xml, /a/receta.XML lowercases to /a/receta.xml, ends with xml
         * and has a dot before it, so it is accepted. /a/recetaxml also ends with xml, but the
         * character before it is a, so it is rejected.
         */
        public boolean accept(File file){
            if(file.isDirectory()){
                return true;
            } else {
                String path = file.getAbsolutePath().toLowerCase();
                int n = extensions.length;
                for(int i=0;i<n;i++){
                    String extension = extensions[i];
                    if((path.endsWith(extension) && (path.charAt(path.length()-extension.length()-1))=='.')){
                        return true;
                    }
                }
            }
            return false;
        }   
    }
}
