/*
 * Builds a Swing form for prescription data and checks it. After the user confirms the values in a
 * dialog, it fills a PDF template once per envase and removes one entry from an XML file for each
 * PDF written. On construction the window asks DatosXML.compruebaXML how many recetas remain and
 * shows that count. "Generar Receta" runs the field checks and opens the confirmation dialog. The
 * dialog's "Sí, continuar" processes the XML, loads a Receta through cargaDatos and then
 * recogeDatos, and loops over printPDFFields, borraRecetaXml, opening the PDF and re-processing
 * the XML. The form's only state is the text in the JTextFields, which validation, the summary
 * dialog and recogeDatos all read directly. The same XML File reaches every handler from the
 * constructor.
 */
package principal;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.XfaForm;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * The frame uses a null layout, so every component is placed by setBounds with the pixel constants
 * below. Moving or adding a row means changing both the label pass and the field pass in
 * initComponents, because they step through the same vertical positions separately.
 */
public final class VentanaPrincipal extends JFrame {
    // Constantes para definir coordenadas, colores, dimensiones
    // N.B. las siguientes variables hacen referencia a la ventana principal
    final static int POSX=25; // Variables x, y son para los jLa
    /**
     * 165 is POSX (25) plus ETIQUETA (140), so the field column starts exactly where a left
     * label's 140 px box ends. Wide fields end at 165+400=565, inside the 600 px frame.
     */
    final static int POSX1=165; // Variables 1, 2, 3, 4 son para los jtf
    final static int POSX2=525;
    /**
     * X of the right-hand field on two-field rows. A CAMPOPEQ field here ends at 445+120=565, the
     * same right edge as a CAMPOGRANDE field in the left column.
     */
    final static int POSX3=445;
    /**
     * X of the right-hand label on two-field rows, in both the main window and the confirmation
     * dialog.
     */
    final static int POSX4=320;
    /**
     * Base Y for the form. The title sits at POSY-30=70, and the first row starts one GAP lower,
     * at 132.
     */
    final static int POSY=100;
    /**
     * Y of the three main buttons. The remaining-recetas counter goes 45 px below it (615) and the
     * low-stock warning 70 px below (640), both inside the 700 px frame.
     */
    final static int POSYBOTON=570;
    /**
     * Vertical step between rows. With components 30 px tall this leaves 2 px between consecutive
     * rows.
     */
    final static int GAP=32;
    /**
     * Return codes used by recogeDatos and bGenerarActionPerformed. OK is 1 and ERR is -1, so
     * callers compare with == rather than testing the sign.
     */
    final static int OK=1;
    final static int ERR=-1;
    final static int FONTSIZE=11;
    /**
     * Width of the single-value wide fields (paciente, medicamento, dosificación, posología,
     * diagnóstico, instrucciones) and of their value labels in the dialog.
     */
    final static int CAMPOGRANDE=400;
    /**
     * Width of the narrow fields that share a row with another field, and of the remaining-recetas
     * label.
     */
    final static int CAMPOPEQ=120;
    /**
     * Label width in the main window. POSX1 is derived from it, so changing it without changing
     * POSX1 makes labels and fields overlap or leave a gap.
     */
    final static int ETIQUETA=140; // Estas dos hacen referencia a los jla
    /**
     * Wider label box used in the confirmation dialog, where labels are bold and end with a colon.
     */
    final static int ETIQUETA1=165;
    // N.B. las siguientes variables hacen referencia a la ventana de COMPROBACION
    final static int PX=20; // Variables x y son para los jLa
    /**
     * X of the value column in the confirmation dialog. It is 5 px right of where its labels end
     * (POSX 25 + ETIQUETA1 165 = 190).
     */
    final static int PX1=195; // Con 1, 2, 3, 4 2 para los jtf
    final static int PX2=525;
    /**
     * X of the right-hand values in the confirmation dialog, paired with labels at POSX4.
     */
    final static int PX3=470;
    final static int PX4=320;
    final static int PY=0;
    /**
     * Y of the dialog's two buttons inside the 620 px tall dialog.
     */
    final static int PYBOTON=490;
    
    // Definimos los componentes
    private javax.swing.JButton bImprimir;
    private javax.swing.JButton bBorrar;
    private javax.swing.JButton bSalir;
    private javax.swing.JLabel logo;
    private javax.swing.JLabel paciente;
    private javax.swing.JLabel ordenDisp;
    private javax.swing.JLabel fechaDisp;
    private javax.swing.JLabel fechaPresc;
    private javax.swing.JLabel diag;
    private javax.swing.JLabel instrPac;
    private javax.swing.JLabel instrFarm;
    private javax.swing.JLabel titulo;
    private javax.swing.JLabel fechaNac;
    private javax.swing.JLabel dni;
    private javax.swing.JLabel medicamento;
    private javax.swing.JLabel dosificacion;
    private javax.swing.JLabel via;
    private javax.swing.JLabel unidXEnvase;
    private javax.swing.JLabel envases;
    private javax.swing.JLabel duracion;
    private javax.swing.JLabel posologia;
    private javax.swing.JLabel unidades;
    private javax.swing.JLabel pauta;
    /**
     * The text fields below hold the whole state of the form. bImprimirActionPerformed validates
     * them, initVentComprobacion copies them into labels, recogeDatos copies them into a Receta,
     * and bBorrarActionPerformed empties them. Nothing caches their values, so a value always
     * reflects the text at the moment it is read.
     */
    private javax.swing.JTextField jMedicamento;
    private javax.swing.JTextField jDosificacion;
    private javax.swing.JTextField jVia;
    private javax.swing.JTextField jUnidXEnvase;
    private javax.swing.JTextField jDiag;
    private javax.swing.JTextField jInstrPac;
    private javax.swing.JTextField jInstrFarm;
    private javax.swing.JTextField jPaciente;
    private javax.swing.JTextField jFechaNac;
    private javax.swing.JTextField jDni;
    private javax.swing.JTextField jEnvases;
    private javax.swing.JTextField jDuracion;
    private javax.swing.JTextField jPosologia;
    private javax.swing.JTextField jUnidades;
    private javax.swing.JTextField jPauta;
    private javax.swing.JTextField jOrdenDisp;
    private javax.swing.JTextField jFechaDisp;
    private javax.swing.JTextField jFechaPresc;

    /**
     * Creates VentanaPrincipal.
     * @param archivoXml
     */
    
    public VentanaPrincipal(File archivoXml) {
        // archivoXml is captured by the "Generar Receta" listener and passed on, unchanged, to the
        // confirmation dialog and the PDF generation. It is also read once here to show the
        // remaining count.
        initComponents(archivoXml);
    }

    /**
     * Creates every component, then sets font, bounds, text and tooltip for each one in two passes
     * (labels, then fields). It adds everything to the frame and finally queries the XML for the
     * remaining-recetas counter. The two passes must advance gap the same number of times, or
     * fields drift off their labels' rows.
     */
    private void initComponents(File archivoXml) {
        // Inicializamos los componentes
        logo = new javax.swing.JLabel();
        paciente = new javax.swing.JLabel();
        fechaNac = new javax.swing.JLabel();
        dni = new javax.swing.JLabel();
        medicamento = new javax.swing.JLabel();
        dosificacion = new javax.swing.JLabel();
        via = new javax.swing.JLabel();
        unidXEnvase = new javax.swing.JLabel();
        envases = new javax.swing.JLabel();
        duracion = new javax.swing.JLabel();
        posologia = new javax.swing.JLabel();
        unidades = new javax.swing.JLabel();
        pauta = new javax.swing.JLabel();
        ordenDisp = new javax.swing.JLabel();
        fechaDisp = new javax.swing.JLabel();
        fechaPresc = new javax.swing.JLabel();
        diag = new javax.swing.JLabel();
        instrPac = new javax.swing.JLabel();
        instrFarm = new javax.swing.JLabel();
        titulo = new javax.swing.JLabel();
        jPaciente = new javax.swing.JTextField();
        jFechaNac = new javax.swing.JTextField();
        jDni = new javax.swing.JTextField();
        jEnvases = new javax.swing.JTextField();
        jDuracion = new javax.swing.JTextField();
        jPosologia = new javax.swing.JTextField();
        jUnidades = new javax.swing.JTextField();
        jPauta = new javax.swing.JTextField();
        jOrdenDisp = new javax.swing.JTextField();
        jFechaDisp = new javax.swing.JTextField();
        jFechaPresc = new javax.swing.JTextField();
        jMedicamento = new javax.swing.JTextField();
        jDosificacion = new javax.swing.JTextField();
        jVia = new javax.swing.JTextField();
        jUnidXEnvase = new javax.swing.JTextField();
        jDiag = new javax.swing.JTextField();
        jInstrPac = new javax.swing.JTextField();
        jInstrFarm = new javax.swing.JTextField();
        bImprimir = new javax.swing.JButton();
        bBorrar = new javax.swing.JButton();
        bSalir = new javax.swing.JButton();
        
        // Configuramos la ventana principal
        setTitle("Gestor Recetas XML"); // TITULO
        // Both images are loaded as classpath resources under /imagenes, unlike the PDF template
        // and overlay images, which are read from paths relative to the working directory.
        setIconImage(new ImageIcon(getClass().getResource("/imagenes/logoVentana.gif")).getImage()); // LOGO
        setSize(600, 700);
        // A null layout means the frame never resizes or moves its children. That is why
        // setResizable(false) follows.
        setLayout(null);
        setLocationRelativeTo(null); // LA VENTANA APARECE EN EL CENTRO
        // The frame becomes visible before any component is added. The validate() and repaint()
        // calls after the adds are what make the components show up.
        setVisible(true);
        setResizable(false);
        
        // Logotipo
        logo.setBounds(0, 0, 400, 89);       
        // The header bar is 700 px wide, wider than the 600 px frame, so it is clipped at the
        // right edge. Being added first, it sits behind later components that overlap it.
        JLabel barraSuperior=new JLabel();
        barraSuperior.setIcon(new ImageIcon(getClass().getResource("/imagenes/logolargo.gif"))); // BARRA SUPERIOR
        barraSuperior.setBounds(0, 0, 700, 40);
        add(barraSuperior);
        
        // Manejador eventos de la ventana
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // Row positions are computed by accumulation: 132 for paciente, 164 for fecha nacimiento
        // and DNI, 196 for medicamento, and so on in steps of 32, up to 516 for instrucciones a la
        // farmacia.
        int gap=POSY+(GAP*1);
        
        // Configuramos las etiquetas y los jtextfield (campos de entrada)
        // PACIENTE
        paciente.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        // Left-column labels use POSX and right-column labels use POSX4. Both are ETIQUETA wide
        // and 30 tall.
        paciente.setBounds(POSX, gap, ETIQUETA, 30);
        paciente.setText("*Paciente");
        // FECHA DE NACIMIENTO Y DNI
        gap=gap+GAP;
        fechaNac.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        fechaNac.setBounds(POSX, gap, ETIQUETA, 30);
        fechaNac.setText("*Fecha Nacimiento");
        dni.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        dni.setBounds(POSX4, gap, ETIQUETA, 30);
        dni.setText("*DNI/NIE o pasaporte");
        // MEDICAMENTO
        gap=gap+GAP;
        medicamento.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        medicamento.setBounds(POSX, gap, ETIQUETA, 30);
        medicamento.setText("*Medicamento o ppio. activo");
        // DOSIFICACION
        gap=gap+GAP;
        dosificacion.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        dosificacion.setBounds(POSX, gap, ETIQUETA, 30);
        dosificacion.setText("Forma Farmacéutica");
        // VIA Y UNIDADES X ENVASE
        gap=gap+GAP;
        via.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        via.setBounds(POSX, gap, ETIQUETA, 30);
        via.setText("Via o forma admon.");
        unidXEnvase.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        unidXEnvase.setBounds(POSX4, gap, ETIQUETA, 30);
        unidXEnvase.setText("Unidades por envase");
        // NUMERO ENVASES Y DURACION TRATAMIENTO
        gap=gap+GAP;
        envases.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        envases.setBounds(POSX, gap, ETIQUETA, 30);
        envases.setText("*Número envases/unidades");
        duracion.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        duracion.setBounds(POSX4, gap, ETIQUETA, 30);
        duracion.setText("Duración del tratamiento");
        // POSOLOGIA
        gap=gap+GAP;
        posologia.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        posologia.setBounds(POSX, gap, ETIQUETA, 30);
        posologia.setText("Posología");
        // UNIDADES Y PAUTA
        gap=gap+GAP;
        unidades.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        unidades.setBounds(POSX, gap, ETIQUETA, 30);
        unidades.setText("Unidades");
        pauta.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        pauta.setBounds(POSX4, gap, ETIQUETA, 30);
        pauta.setText("Pauta");
        // FECHA DE DISP. Y FECHA DE PRESCRIP.
        gap=gap+GAP;
        fechaDisp.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        fechaDisp.setBounds(POSX, gap, ETIQUETA, 30);
        fechaDisp.setText("Fecha Prevista Dispensación");
        fechaPresc.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        fechaPresc.setBounds(POSX4, gap, ETIQUETA, 30);
        fechaPresc.setText("*Fecha de la Prescripción");
        // ORDEN DISP
        gap=gap+GAP;
        ordenDisp.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        ordenDisp.setBounds(POSX, gap, ETIQUETA, 30);
        ordenDisp.setText("Nº Orden Dispensación");
        // DIAG
        gap=gap+GAP;
        diag.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        diag.setBounds(POSX, gap, ETIQUETA, 30);
        diag.setText("Diagnóstico");
        // INSTRUCCIONES AL PACIENTE Y A FARM.
        gap=gap+GAP;
        instrPac.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        instrPac.setBounds(POSX, gap, ETIQUETA, 30);
        instrPac.setText("Instrucciones al paciente");
        // Instrucciones al Farmacéutico
        gap=gap+GAP;
        instrFarm.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        instrFarm.setBounds(POSX, gap, ETIQUETA, 30);
        instrFarm.setText("Instrucciones a la farmacia");
        // gap goes back to the first row's Y so the field pass lands on the same rows as the label
        // pass. Every label row increment above must have a matching increment below.
        gap=POSY+(GAP*1);
        
        // Configuramos las etiquetas y los jtextfield (campos de entrada)
        // PACIENTE
        jPaciente.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jPaciente.setBounds(POSX1, gap, CAMPOGRANDE, 30);
        // The compound border draws a gray line and adds 10 px of inner horizontal padding, so
        // typed text does not touch the edge. Every field repeats the same border.
        jPaciente.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jPaciente.setToolTipText("Introduzca nombre y apellidos del paciente | OBLIGATORIO");
        // FECHA DE NACIMIENTO Y DNI
        gap=gap+GAP;
        jFechaNac.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jFechaNac.setBounds(POSX1, gap, CAMPOPEQ, 30);
        jFechaNac.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jFechaNac.setToolTipText("Introduzca la fecha de nacimiento del paciente | OBLIGATORIO");
        
        jDni.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jDni.setBounds(POSX3, gap, CAMPOPEQ, 30);
        jDni.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jDni.setToolTipText("Introduzca el DNI o NIF del paciente | OBLIGATORIO");
        // MEDICAMENTO
        gap=gap+GAP;
        jMedicamento.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jMedicamento.setBounds(POSX1, gap, CAMPOGRANDE, 30);
        jMedicamento.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jMedicamento.setToolTipText("Introduzca el medicamento o denominación del principio activo | OBLIGATORIO");
        // DOSIFICACION
        gap=gap+GAP;
        jDosificacion.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jDosificacion.setBounds(POSX1, gap, CAMPOGRANDE, 30);
        jDosificacion.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jDosificacion.setToolTipText("Introduzca la dosificación y forma farmaceútica");
        // VIA
        gap=gap+GAP;
        jVia.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jVia.setBounds(POSX1, gap, CAMPOPEQ, 30);
        jVia.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jVia.setToolTipText("Especifique el tipo de vía o forma de administración");
        // UNIDAD
        jUnidXEnvase.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jUnidXEnvase.setBounds(POSX3, gap, CAMPOPEQ, 30);
        jUnidXEnvase.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jUnidXEnvase.setToolTipText("Introduzca el número de unidades por envase o contenido del mismo en peso o volumen");
        // ENVASES
        gap=gap+GAP;
        jEnvases.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jEnvases.setBounds(POSX1, gap, CAMPOPEQ, 30);
        // The number of envases starts at 1, so a user who leaves it alone gets one receta.
        // bBorrar empties it, after which "Generar Receta" reports the field as required.
        jEnvases.setText("1");
        jEnvases.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jEnvases.setToolTipText("Introduzca el número de envases | OBLIGATORIO");
        // TRATAMIENTO
        jDuracion.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jDuracion.setBounds(POSX3, gap, CAMPOPEQ, 30);
        jDuracion.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jDuracion.setToolTipText("Introduzca la duración del tratamiento");
        
        // Limits how many characters can be typed into the treatment-duration field. keyPressed
        // and keyReleased are empty because only keyTyped can discard a character.
        jDuracion.addKeyListener(new KeyListener(){
            
            @Override
            public void keyTyped(KeyEvent e) {
                // When the text already has exactly 17 characters, consuming the keyTyped event
                // stops the 18th character from being inserted. For example, at 16 characters one
                // more key is accepted and the next is dropped.
                if(jDuracion.getText().length() == 17)     // limit textfield to 17 characters
                    e.consume();
            }
            
            @Override
            public void keyPressed(KeyEvent arg0) {}
            
            @Override
            public void keyReleased(KeyEvent arg0) {}});
        
        // POSOLOGIA
        gap=gap+GAP;
        jPosologia.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jPosologia.setBounds(POSX1, gap, CAMPOGRANDE, 30);
        jPosologia.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jPosologia.setToolTipText("Especifique la posología");
        
        // Same 17-character typing limit for the posología field.
        jPosologia.addKeyListener(new KeyListener(){
            
            @Override
            public void keyTyped(KeyEvent e) {
                if(jPosologia.getText().length() == 17)     // limit textfield to 17 characters
                    e.consume();
            }
            
            @Override
            public void keyPressed(KeyEvent arg0) {}
            
            @Override
            public void keyReleased(KeyEvent arg0) {}
        });
        // UNIDADES
        gap=gap+GAP;
        jUnidades.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jUnidades.setBounds(POSX1, gap, CAMPOPEQ, 30);
        jUnidades.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jUnidades.setToolTipText("Introduzca las unidades");
        // PAUTA
        jPauta.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jPauta.setBounds(POSX3, gap, CAMPOPEQ, 30);
        jPauta.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jPauta.setToolTipText("Introduzca la pauta a seguir");
        
        // The pauta field gets a shorter limit. Typing stops once the text reaches 8 characters.
        jPauta.addKeyListener(new KeyListener(){
            
            @Override
            public void keyTyped(KeyEvent e) {
                if(jPauta.getText().length() == 8)     // limit textfield to 8 characters
                    e.consume();
            }
            
            @Override
            public void keyPressed(KeyEvent arg0) {}
            
            @Override
            public void keyReleased(KeyEvent arg0) {}
        });
        
        // FECHA DISPENSACION
        gap=gap+GAP;
        jFechaDisp.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jFechaDisp.setBounds(POSX1, gap, CAMPOPEQ, 30);
        jFechaDisp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jFechaDisp.setToolTipText("Introduzca la fecha prevista de dispensación");
        // FECHA PRESCRIPCION
        jFechaPresc.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jFechaPresc.setBounds(POSX3, gap, CAMPOPEQ, 30);
        jFechaPresc.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jFechaPresc.setToolTipText("Introduzca la fecha de prescripción | OBLIGATORIO");
        // ORDEN DE DISPENSACION
        gap=gap+GAP;
        jOrdenDisp.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jOrdenDisp.setBounds(POSX1, gap, CAMPOPEQ, 30);
        jOrdenDisp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jOrdenDisp.setToolTipText("Introduzca nombre y apellidos del paciente");
        // The dispensing order starts at 1. bGenerarActionPerformed increments it for every receta
        // after the first, so three envases produce orders 1, 2 and 3.
        jOrdenDisp.setText("1");
        // DIAG
        gap=gap+GAP;
        jDiag.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jDiag.setBounds(POSX1, gap, CAMPOGRANDE, 30);
        jDiag.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jDiag.setToolTipText("Especifique el diagnóstico del paciente");
        // INSTRUCCIONES AL PACIENTE
        gap=gap+GAP;
        jInstrPac.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jInstrPac.setBounds(POSX1, gap, CAMPOGRANDE, 30);
        jInstrPac.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jInstrPac.setToolTipText("Especifique las instrucciones al paciente (si procede)");
        // Instrucciones al Farmacéutico
        gap=gap+GAP;
        jInstrFarm.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jInstrFarm.setBounds(POSX1, gap, CAMPOGRANDE, 30);
        jInstrFarm.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        jInstrFarm.setToolTipText("Especifique las instrucciones al farmaceútico (si procede)");
        
        // Título superior
        gap=gap+GAP;
        // The title uses 28-point text at y=70, above the first row at 132, and is as wide as a
        // large field.
        titulo.setFont(new java.awt.Font("Tahoma", 0, 28)); // NOI18N
        titulo.setBounds(POSX, POSY-30, CAMPOGRANDE, 30);
        titulo.setText("Introduzca los datos requeridos");
        
        // Botones
        bImprimir.setText("Generar Receta");       
        // The listener captures archivoXml from initComponents' parameter, so the file given to
        // the constructor is the one validated against and consumed.
        bImprimir.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bImprimirActionPerformed(evt, archivoXml);                    
            }
        });
        // The three buttons sit at x=50, 225 and 400, each 150 wide, leaving 25 px between them.
        bImprimir.setBounds(POSX*2, POSYBOTON, 150, 30);
        
        bBorrar.setText("Borrar campos");      
        bBorrar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bBorrarActionPerformed(evt);
            }
        });
        bBorrar.setBounds(225, POSYBOTON, 150, 30);
        
        bSalir.setText("Salir");
        bSalir.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bSalirActionPerformed(evt);
            }
        });
        bSalir.setBounds(400, POSYBOTON, 150, 30);
                
        // Añadimos todo a la ventana principal
        add(logo);
        add(paciente);
        add(fechaNac);
        add(dni);
        add(medicamento);
        add(dosificacion);
        add(via);
        add(unidXEnvase);
        add(envases);
        add(duracion);
        add(posologia);
        add(unidades);
        add(pauta);
        add(ordenDisp);
        add(fechaDisp);
        add(fechaPresc);
        add(diag);
        add(instrFarm);
        add(instrPac);
        add(titulo);
        
        add(jPaciente);
        add(jFechaNac);
        add(jDni);
        add(jMedicamento);
        add(jDosificacion);
        add(jVia);
        add(jUnidXEnvase);
        add(jEnvases);
        add(jDuracion);
        add(jPosologia);
        add(jUnidades);
        add(jPauta);
        add(jOrdenDisp);
        add(jFechaDisp);
        add(jFechaPresc);
        add(jDiag);
        add(jInstrFarm);
        add(jInstrPac); 
        
        add(bImprimir);
        add(bBorrar);
        add(bSalir);
        
        validate();
        repaint();
        
        // VARIABLES QUE CONTROLAN RECETAS RESTANTES Y AVISO 
        JLabel recetasRestantes=new JLabel("Recetas Restantes: ");
        // The counter label starts at x=235 and is 120 wide. The number itself goes 110 px further
        // right, at 345.
        recetasRestantes.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        recetasRestantes.setBounds(235, POSYBOTON+45, CAMPOPEQ, 30);
        
        add(recetasRestantes);
        
        // The remaining count is read once, when the window is built. The label keeps this number
        // for as long as the window is open.
        DatosXML datosXML=new DatosXML();
        int num=datosXML.compruebaXML(archivoXml);
                
        JLabel numRestantes=new JLabel(Integer.toString(num));
        numRestantes.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        numRestantes.setBounds(345, POSYBOTON+45, 40, 30);
        add(numRestantes);
        
        // The warning appears for counts 0 to 9. For example, 9 shows it and 10 does not.
        if (num<10) {
            
            JLabel aviso1=new JLabel("Dispone de menos de 10 recetas, considere pedir más a su colegio");
            aviso1.setFont(new java.awt.Font("Tahoma", 1, 10)); // NOI18N
            aviso1.setForeground(Color.red);
            aviso1.setBounds(135, POSYBOTON+70, 700, 20);
            add(aviso1);
        }
    }
    
    /**
     * Runs the checks in a fixed order and shows only the first failure in a VentanaError. The
     * confirmation dialog opens only when every check passes.
     */
    private void bImprimirActionPerformed(java.awt.event.ActionEvent evt, File archivoXml) { // CREACIÓN de ventana DE COMPROBACION
        // flag becomes true as soon as one check fails. Because the checks are an else-if chain,
        // at most one error window opens per click.
        boolean flag=false;
        
        // Required fields are checked before format and range, so an empty form reports PACIENTE
        // first even if the envases value is also invalid.
        if (jPaciente.getText().isEmpty()) {
            new VentanaError("El campo PACIENTE es obligatorio");
            flag=true;
        } else if (jFechaNac.getText().isEmpty()) {
            new VentanaError("El campo FECHA DE NACIMIENTO es obligatorio");
            flag=true;
        } else if (jDni.getText().isEmpty()) {
            new VentanaError("El campo DNI es obligatorio");
            flag=true;
        } else if (jMedicamento.getText().isEmpty()) {
            new VentanaError("El campo MEDICAMENTO es obligatorio");
            flag=true;
        } else if (jFechaPresc.getText().isEmpty()) {
            new VentanaError("El campo FECHA PRESCRIPCIÓN es obligatorio");
            flag=true;
        } else if (jEnvases.getText().isEmpty()) {
            new VentanaError("El campo ENVASES es obligatorio");
            flag=true;
        } else if (!isNumber(jEnvases.getText())){
            new VentanaError("El Nº DE ENVASES debe contener un número entre 1 y 5");
            flag=true;
        } else if (!jUnidades.getText().isEmpty() && !isNumber(jUnidades.getText())){
            new VentanaError("El campo UNIDADES solo puede contener números");
            flag=true;
        } else if (!jOrdenDisp.getText().isEmpty() && !isNumber(jOrdenDisp.getText())) {
            new VentanaError("ORDEN DE DISPENSACIÓN solo puede contener números");
            flag=true;        
        } else if (isNumber(jEnvases.getText()) && ((new BigInteger(jEnvases.getText()).compareTo(BigInteger.ONE) < 0) || (new BigInteger(jEnvases.getText()).compareTo(BigInteger.valueOf(5)) > 0))) {
            new VentanaError("El Nº DE ENVASES debe contener un número entre 1 y 5");
            flag=true;
        } else if (Integer.parseInt(jEnvases.getText()) > new DatosXML().compruebaXML(archivoXml)) {
            new VentanaError("No quedan recetas suficientes en el XML para "+jEnvases.getText()+" envases");
            flag=true;
        } 
     
        if (!flag) { // Si no tenemos error...
            // A JDialog built with no owner is modeless by default, so the main form stays usable
            // while the summary is shown.
            final JDialog ventComprobacion = new JDialog();
            initVentComprobacion(ventComprobacion, archivoXml); // CREAMOS LA VENTANA DE COMPROBACION (VER ABAJO)
            System.out.println("VENTANA CREADA");
        }
    }
    
    /**
     * Clears every field, including jEnvases and jOrdenDisp, which therefore lose their initial
     * "1". The user must type the number of envases again before generating.
     */
    private void bBorrarActionPerformed(java.awt.event.ActionEvent evt) { // BORRAR CAMPOS
        jPaciente.setText("");
        
        jDni.setText("");
        jFechaNac.setText("");
        jMedicamento.setText("");
        jDosificacion.setText("");
        jVia.setText("");
        jUnidXEnvase.setText("");
        jEnvases.setText("");
        jDuracion.setText("");
        jPosologia.setText("");
        jUnidades.setText("");
        jPauta.setText("");
        jOrdenDisp.setText("");
        jFechaDisp.setText("");
        jFechaPresc.setText("");
        jDiag.setText("");
        jInstrFarm.setText("");
        jInstrPac.setText("");
    }
    
    /**
     * Ends the JVM immediately, whether or not other windows are open.
     */
    private void bSalirActionPerformed(java.awt.event.ActionEvent evt) { // SALIR
        System.exit(0);
    }

    /**
     * Writes the given path as one line to a file named "ruta" inside the same RecetasGeneradasXML
     * folder where the PDFs are saved, and echoes it to standard output.
     */
    private void imprimeRuta (String ruta) {
        // The file name is fixed, so each call replaces the previous contents, since FileWriter
        // without the append flag truncates.
        File ficheroSalida = new File(System.getProperty("user.home") + "/RecetasGeneradasXML/ruta");
        FileWriter fw = null;
        try {
            fw = new java.io.FileWriter(ficheroSalida);
        } catch (IOException ex) {
            System.out.println("Excepcion al crear fw");
        }
        // The PrintWriter wraps fw. Closing fw afterwards is what finishes the write to disk.
        PrintWriter pw = new java.io.PrintWriter(fw);
        pw.println(ruta);
        System.out.println(ruta);
        try {
            fw.close();
        } catch (IOException ex) {
            System.out.println("Excepcion al cerrar fw");
        }
        System.out.println(ruta);
        System.out.println("He impreso la ruta en el archivo");
    }    
    
    /**
     * Copies the form into receta and returns OK, or returns ERR after showing a VentanaError if a
     * numeric field cannot be parsed as int. Fields already set before the failure stay set on
     * receta.
     */
    public int recogeDatos (Receta receta) {
        
        receta.setPaciente(jPaciente.getText());
        
        if (!jFechaNac.getText().equals("")) {
            // Optional values are appended on new lines. For paciente "N", fecha "F" and DNI "D"
            // the result is "N\nF\nD". With DNI empty it is "N\nF", so no trailing newline is
            // left.
            receta.setPaciente(receta.getPaciente()+"\n"+jFechaNac.getText());
        }
        if (!jDni.getText().equals("")) {
            receta.setPaciente(receta.getPaciente()+"\n"+jDni.getText());
        }
        // The medicamento text is built the same way, with dosificación, vía and unidades por
        // envase each appended on its own line only when non-empty.
        receta.setMedicamento(jMedicamento.getText());
        if (!jDosificacion.getText().equals("")) {
            receta.setMedicamento(receta.getMedicamento()+"\n"+jDosificacion.getText());
        }
        if (!jVia.getText().equals("")) {
            receta.setMedicamento(receta.getMedicamento()+"\n"+jVia.getText());
        }
        if (!jUnidXEnvase.getText().equals("")) {
            receta.setMedicamento(receta.getMedicamento()+"\n"+jUnidXEnvase.getText());
        }
        try {
            // Validation has already limited envases to 1 to 5, so this parse succeeds when
            // reached through "Generar Receta". The catch covers any other caller.
            receta.setEnvases(Integer.parseInt(jEnvases.getText()));
        }
        catch (java.lang.NumberFormatException e) {
            new VentanaError("El número de envases solo puede contener números");
            return ERR;
        }
        receta.setDuracion(jDuracion.getText());
        receta.setPosologia(jPosologia.getText());
        // When jUnidades is empty, setUnidades is not called. A digit string too long for int,
        // such as "99999999999", passes isNumber but fails here and returns ERR.
        if (!jUnidades.getText().isEmpty()) {
            try {
                receta.setUnidades(Integer.parseInt(jUnidades.getText()));
            }       
            catch (java.lang.NumberFormatException e) {
                new VentanaError("El número de unidades solo puede contener números");
                return ERR;
            }
        }            
        receta.setPauta(jPauta.getText());
        // The same rule applies to the dispensing order. Empty leaves it unset, and an
        // out-of-int-range number returns ERR.
        if (!jOrdenDisp.getText().isEmpty()) {
            try { receta.setOrdenDisp(Integer.parseInt(jOrdenDisp.getText())); }
            catch (java.lang.NumberFormatException e) {
                new VentanaError("El orden de dispensación solo puede contener números");
                return ERR;
            }
        }
        // The remaining fields are free text and are copied as-is, empty strings included.
        receta.setFechaDisp(jFechaDisp.getText());        
        receta.setFechaPresc(jFechaPresc.getText());
        receta.setDiag(jDiag.getText());
        receta.setInstrPaciente(jInstrPac.getText());
        receta.setInfoFarma(jInstrFarm.getText());
        return OK;
    } 

    /**
     * Builds a read-only summary of the current form values. "Sí, continuar" generates the PDFs,
     * and "No, volver" only closes the dialog so the user can correct the form.
     */
    private void initVentComprobacion (JDialog ventana, File fileXml) {
        // Definimos la correspondiente CREACION/INICIALIZACION de cada jLa indicada por c, de cada jLa que indique el dato introducido es equivalente y de cada jButton/JLabel (no es nuestro caso)
        JLabel cpaciente = new javax.swing.JLabel();
        JLabel cfechaNac = new javax.swing.JLabel();
        JLabel cdni = new javax.swing.JLabel();
        JLabel cmedicamento = new javax.swing.JLabel();
        JLabel cdosificacion = new javax.swing.JLabel();
        JLabel cvia = new javax.swing.JLabel();
        JLabel cunidXEnvase = new javax.swing.JLabel();
        JLabel cenvases = new javax.swing.JLabel();
        JLabel cduracion = new javax.swing.JLabel();
        JLabel cposologia = new javax.swing.JLabel();
        JLabel cunidades = new javax.swing.JLabel();
        JLabel cpauta = new javax.swing.JLabel();
        JLabel cordenDisp = new javax.swing.JLabel();
        JLabel cfechaDisp = new javax.swing.JLabel();
        JLabel cfechaPresc = new javax.swing.JLabel();
        JLabel cdiag = new javax.swing.JLabel();
        JLabel cinstrPac = new javax.swing.JLabel();
        JLabel cinstrFarm = new javax.swing.JLabel();
            
        // The "i" labels mirror the "c" labels one for one. They hold the current text of the
        // matching form field, so the dialog is a snapshot taken when it opens and does not follow
        // later edits.
        JLabel ipaciente = new javax.swing.JLabel();
        JLabel ifechaNac = new javax.swing.JLabel();
        JLabel idni = new javax.swing.JLabel();
        JLabel imedicamento = new javax.swing.JLabel();
        JLabel idosificacion = new javax.swing.JLabel();
        JLabel ivia = new javax.swing.JLabel();
        JLabel iunidXEnvase = new javax.swing.JLabel();
        JLabel ienvases = new javax.swing.JLabel();
        JLabel iduracion = new javax.swing.JLabel();
        JLabel iposologia = new javax.swing.JLabel();
        JLabel iunidades = new javax.swing.JLabel();
        JLabel ipauta = new javax.swing.JLabel();
        JLabel iordenDisp = new javax.swing.JLabel();
        JLabel ifechaDisp = new javax.swing.JLabel();
        JLabel ifechaPresc = new javax.swing.JLabel();
        JLabel idiag = new javax.swing.JLabel();
        JLabel iinstrPac = new javax.swing.JLabel();
        JLabel iinstrFarm = new javax.swing.JLabel();        
        
        // pregunta asks for confirmation. advert and advert1 stay empty unless more than one
        // envase was requested.
        JLabel pregunta = new javax.swing.JLabel();
        JLabel advert = new javax.swing.JLabel();
        JLabel advert1 = new javax.swing.JLabel();
        
        javax.swing.JButton bGenerar = new javax.swing.JButton();
        javax.swing.JButton bCorregir = new javax.swing.JButton();
                 
        // Tipo de ventana
        ventana.setTitle("Verifique los datos introducidos");
        ventana.setIconImage(new ImageIcon(getClass().getResource("/imagenes/logoVentana.gif")).getImage());
        ventana.setSize(620, 620);
        ventana.setLayout(null);
        // The dialog, like the main frame, is shown before its content is added. The validate()
        // and repaint() at the end make the content appear.
        ventana.setVisible(true);
        ventana.setResizable(false);
        ventana.setLocationRelativeTo(null);
        // Closing only disposes of the dialog. The main window stays open for corrections.
        ventana.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        // A continuación, el texto de la ventana y su posición
        // PACIENTES
        int gap=20;
        // Dialog rows start at y=20 and step by GAP: 52 for fecha nacimiento and DNI, 84 for
        // medicamento, up to 404 for instrucciones a la farmacia.
        cpaciente.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cpaciente.setBounds(POSX, gap, ETIQUETA1, 30);
        cpaciente.setText("Paciente:");
        // FECHA NACIMIENTO Y DNI
        gap=gap+GAP;
        cfechaNac.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cfechaNac.setBounds(POSX, gap, ETIQUETA1, 30);
        cfechaNac.setText("Fecha Nacimiento:");
        cdni.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cdni.setBounds(POSX4, gap, ETIQUETA1, 30);
        cdni.setText("DNI/NIE o pasaporte:");
        // MEDICAMENTO
        gap=gap+GAP;
        cmedicamento.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cmedicamento.setBounds(POSX, gap, ETIQUETA1, 30);
        cmedicamento.setText("Medicamento o ppio. activo:");
        // DOSIFICACION
        gap=gap+GAP;
        cdosificacion.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cdosificacion.setBounds(POSX, gap, ETIQUETA1, 30);
        cdosificacion.setText("Dosificacion:");
        // VIA Y UNIDADES X ENVASE
        gap=gap+GAP;
        cvia.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cvia.setBounds(POSX, gap, ETIQUETA1, 30);
        cvia.setText("Via o forma admon.:");
        cunidXEnvase.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cunidXEnvase.setBounds(POSX4, gap, ETIQUETA1, 30);
        cunidXEnvase.setText("Unidades por envase:");
        // NUMERO ENVASES Y DURACION TRATAMIENTO
        gap=gap+GAP;
        cenvases.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cenvases.setBounds(POSX, gap, ETIQUETA1, 30);
        cenvases.setText("Número envases/unidades:");
        cduracion.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cduracion.setBounds(POSX4, gap, ETIQUETA1, 30);
        cduracion.setText("Duración del tratamiento:");
        // POSOLOGIA
        gap=gap+GAP;
        cposologia.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cposologia.setBounds(POSX, gap, ETIQUETA1, 30);
        cposologia.setText("Posología:");
        // UNIDADES Y PAUTA
        gap=gap+GAP;
        cunidades.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cunidades.setBounds(POSX, gap, ETIQUETA1, 30);
        cunidades.setText("Unidades:");
        cpauta.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cpauta.setBounds(POSX4, gap, ETIQUETA1, 30);
        cpauta.setText("Pauta:");
        // FECHA DISP Y PRESCRIP.
        gap=gap+GAP;
        cfechaDisp.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cfechaDisp.setBounds(POSX, gap, ETIQUETA1, 30);
        cfechaDisp.setText("Fecha Prevista Dispensación:");
        cfechaPresc.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cfechaPresc.setBounds(POSX4, gap, ETIQUETA1, 30);
        cfechaPresc.setText("Fecha de la Prescripción:");
        // ORDEN DISP.
        gap=gap+GAP;
        cordenDisp.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cordenDisp.setBounds(POSX, gap, ETIQUETA1, 30);
        cordenDisp.setText("Nº Orden Dispensación:");
        // DIAG
        gap=gap+GAP;
        cdiag.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cdiag.setBounds(POSX, gap, ETIQUETA1, 30);
        cdiag.setText("Diagnóstico:");
        // INSTRUCCIONES AL PACIENTE Y FARMACEUTICO
        gap=gap+GAP;
        cinstrPac.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cinstrPac.setBounds(POSX, gap, ETIQUETA1, 30);
        cinstrPac.setText("Instrucciones al paciente:");
        gap=gap+GAP;
        cinstrFarm.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        cinstrFarm.setBounds(POSX, gap, ETIQUETA1, 30);
        cinstrFarm.setText("Instrucciones a la farmacia:");
        
        // Ahora los datos introducidos que ahora tenemos en la ventana principal
        // PACIENTES
        gap=20;
        // gap is reset to 20 before this value pass, so each value lands on its label's row. Both
        // passes must keep the same sequence of increments.
        ipaciente.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        ipaciente.setBounds(PX1, gap, CAMPOGRANDE, 30);
        ipaciente.setText(jPaciente.getText());
        // FECHA NACIMIENTO Y DNI
        gap=gap+GAP;
        ifechaNac.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        ifechaNac.setBounds(PX1, gap, CAMPOPEQ, 30);
        ifechaNac.setText(jFechaNac.getText());
        idni.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        idni.setBounds(PX3, gap, CAMPOPEQ, 30);
        idni.setText(jDni.getText());
        // MEDICAMENTO
        gap=gap+GAP;
        imedicamento.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        imedicamento.setBounds(PX1, gap, CAMPOGRANDE, 30);
        imedicamento.setText(jMedicamento.getText());
        // DOSIFICACION
        gap=gap+GAP;
        idosificacion.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        idosificacion.setBounds(PX1, gap, CAMPOGRANDE, 30);
        idosificacion.setText(jDosificacion.getText());
        // VIA Y UNIDADES X ENVASE
        gap=gap+GAP;
        ivia.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        ivia.setBounds(PX1, gap, CAMPOPEQ, 30);
        ivia.setText(jVia.getText());
        iunidXEnvase.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        iunidXEnvase.setBounds(PX3, gap, CAMPOPEQ, 30);
        iunidXEnvase.setText(jUnidXEnvase.getText());
        // NUMERO ENVASES Y DURACION TRATAMIENTO
        gap=gap+GAP;
        ienvases.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        ienvases.setBounds(PX1, gap, CAMPOPEQ, 30);
        ienvases.setText(jEnvases.getText());
        iduracion.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        iduracion.setBounds(PX3, gap, CAMPOPEQ, 30);
        iduracion.setText(jDuracion.getText());
        // POSOLOGIA
        gap=gap+GAP;
        iposologia.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        iposologia.setBounds(PX1, gap, CAMPOGRANDE, 30);
        iposologia.setText(jPosologia.getText());
        // UNIDADES Y PAUTA
        gap=gap+GAP;
        iunidades.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        iunidades.setBounds(PX1, gap, CAMPOPEQ, 30);
        iunidades.setText(jUnidades.getText());
        ipauta.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        ipauta.setBounds(PX3, gap, CAMPOPEQ, 30);
        ipauta.setText(jPauta.getText());
        // FECHA PRESCRIP. Y DISPENCACCION
        gap=gap+GAP;
        ifechaDisp.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        ifechaDisp.setBounds(PX1, gap, CAMPOPEQ, 30);
        ifechaDisp.setText(jFechaDisp.getText());
        ifechaPresc.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        ifechaPresc.setBounds(PX3, gap, CAMPOPEQ, 30);
        ifechaPresc.setText(jFechaPresc.getText());
        // ORDEN DISP.
        gap=gap+GAP;
        iordenDisp.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        iordenDisp.setBounds(PX1, gap, CAMPOPEQ, 30);
        iordenDisp.setText(jOrdenDisp.getText());
        // DIAG
        gap=gap+GAP;
        idiag.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        idiag.setBounds(PX1, gap, CAMPOGRANDE, 30);
        idiag.setText(jDiag.getText());
        gap=gap+GAP;
        iinstrPac.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        iinstrPac.setBounds(PX1, gap, CAMPOGRANDE, 30);
        iinstrPac.setText(jInstrPac.getText());
        gap=gap+GAP;
        iinstrFarm.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        iinstrFarm.setBounds(PX1, gap, CAMPOGRANDE, 30);
        iinstrFarm.setText(jInstrFarm.getText());
        
        // Pregunta y advertencia sobre los envases
        pregunta.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        // The question sits 50 px below the last row. With the last row at 404 it is at y=454.
        pregunta.setBounds(205, gap+50, CAMPOGRANDE, 30);
        pregunta.setText("¿SON CORRECTOS ESTOS DATOS?");
        System.out.println("jEnvases es "+jEnvases.getText());
        // parseInt cannot fail here, because bImprimirActionPerformed only opens this dialog after
        // jEnvases passed isNumber and the 1 to 5 range. The warning appears only for more than
        // one envase, because each envase produces its own receta.
        if (Integer.parseInt(jEnvases.getText())>1) {
            // The two warning lines are placed relative to the same last row: y=534 for advert and
            // y=554 for advert1. advert1 is ETIQUETA*4 = 560 px wide, starting at x=40.
            advert.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
            advert.setBounds(90, gap+130, 520, 30);
            advert.setText("Al haber indicado "+Integer.parseInt(jEnvases.getText())+" envases / unidades, el sistema le generará "+Integer.parseInt(jEnvases.getText())+" recetas.");
            advert.setForeground(Color.red);
            advert1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
            advert1.setBounds(2*PX, gap+150, ETIQUETA*4, 30);
            advert1.setText("No olvide imprimir todas las recetas, e indicar en ellas la fecha prevista de dispensación");
            advert1.setForeground(Color.red);
        }
        System.out.println("HE PASADO EL ADVERT");
        // Botones
        bGenerar.setText("Sí, continuar");        
        // The listener passes the dialog itself so generation can dispose it. The XML file is the
        // one received from bImprimirActionPerformed.
        bGenerar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bGenerarActionPerformed(evt, fileXml, ventana);
            }
        });
        // Buttons at x=145 and x=325, each 150 wide, leaving 30 px between them.
        bGenerar.setBounds(145, PYBOTON, 150, 30);
        
        bCorregir.setText("No, volver");
        bCorregir.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bCorregirActionPerformed(evt, ventana);
            }
        });
        bCorregir.setBounds(325, PYBOTON, 150, 30);        
        
        // Ahora las añadimos todas a la ventana de comprobación
        ventana.add(cpaciente);
        ventana.add(cfechaNac);
        ventana.add(cdni);
        ventana.add(cmedicamento);
        ventana.add(cdosificacion);
        ventana.add(cvia);
        ventana.add(cunidXEnvase);
        ventana.add(cenvases);
        ventana.add(cduracion);
        ventana.add(cposologia);
        ventana.add(cunidades);
        ventana.add(cpauta);
        ventana.add(cordenDisp);
        ventana.add(cfechaDisp);
        ventana.add(cfechaPresc);
        ventana.add(cdiag);
        ventana.add(cinstrFarm);
        ventana.add(cinstrPac);
        
        ventana.add(ipaciente);
        ventana.add(ifechaNac);
        ventana.add(idni);
        ventana.add(imedicamento);
        ventana.add(idosificacion);
        ventana.add(ivia);
        ventana.add(iunidXEnvase);
        ventana.add(ienvases);
        ventana.add(iduracion);
        ventana.add(iposologia);
        ventana.add(iunidades);
        ventana.add(ipauta);
        ventana.add(iordenDisp);
        ventana.add(ifechaDisp);
        ventana.add(ifechaPresc);
        ventana.add(idiag);
        ventana.add(iinstrFarm);
        ventana.add(iinstrPac);      
        
        ventana.add(pregunta);
        // advert and advert1 are always added. With one envase they have no text and show nothing.
        ventana.add(advert);
        ventana.add(advert1);       
        
        ventana.add(bGenerar);
        ventana.add(bCorregir); 
        
        ventana.validate();
        ventana.repaint();
    }
    
    /**
     * Only the summary dialog closes. The main window and all typed values stay as they were, so
     * the user can edit and press "Generar Receta" again.
     */
    private void bCorregirActionPerformed(java.awt.event.ActionEvent evt, JDialog ventana) {
        ventana.dispose(); // Cierra la ventana
    }
    
    /**
     * Generates one PDF per envase. It returns ERR if loading or form parsing fails or a PDF
     * cannot be written, and OK after the success window is shown.
     */
    private int bGenerarActionPerformed(java.awt.event.ActionEvent evt, File archivoXml, JDialog ventana) { // Si se pincha en el botón "GENERAR" 
        // A new Receta and DatosXML are created on every click, so nothing carries over from an
        // earlier attempt.
        Receta receta=new Receta();
        DatosXML datosXML=new DatosXML();
        // PDFs are generated only when procesaXML does not return its error value, ERROR_XML.
        int flag=datosXML.procesaXML(archivoXml);
        
        // Printed before cargaDatos, so this shows the receta number of the freshly created
        // Receta.
        System.out.println("EN APELLIDO HAY: "+receta.getNumReceta());
        
        // cargaDatos runs before recogeDatos, so for any field both set, the form value wins.
        // recogeDatos is evaluated before the flag in the condition below, so its error window can
        // appear even when procesaXML failed.
        receta.cargaDatos(datosXML);
     
        // Procedemos a hacer la o las impresiones del/los pdf con los datos introducidos
        
        // Comprobamos si la receta ha sido introducida correctamente
        // Ya conocemos el numero de recetas a generar en número de envases
        if ((recogeDatos(receta)==OK)&&(flag!=DatosXML.ERROR_XML)) { // Si todo ha ido bien (no ha habido ningún error)
            
            // The output folder is under the user's home directory. The same path is used for the
            // PDFs and by imprimeRuta.
            File directorio=new File(System.getProperty("user.home")+"/RecetasGeneradasXML"); // ruta donde se guardan los pdf en windows, /home/'usuario' en linux y mac
            // mkdir creates only the last path level and does nothing if the folder already
            // exists. A failure here surfaces later as an error writing the PDF.
            directorio.mkdir();
            // One iteration per envase. For 3 envases, with orden 1 and a dispensing date set, the
            // PDFs get orden 1 with the date, then orden 2 and orden 3 with an empty date.
            for(int i=0; i<receta.getEnvases();i++) { // BUCLE PARA IMPRIMIR TANTAS RECETAS COMO ENVASES EXISTAN
                // A partir de la segunda receta se vacía la fecha de dispensación y se incrementa el orden
                if (i>0) {
                    // Only the first receta keeps the expected dispensing date. Later ones leave
                    // it blank for the user to fill in on paper, as the dialog's warning says.
                    receta.setFechaDisp("");
                    receta.setOrdenDisp(receta.getOrdenDisp()+1);                    
                }
                try {
                    // The template path is relative to the working directory. The output name is
                    // built from the receta number, so a number that repeats overwrites the
                    // earlier PDF.
                    printPDFFields("src/imagenes/pdfStamp.pdf", directorio.toString()+"/Receta-"+receta.getNumReceta()+".pdf", receta);//imprime los textos en el pdf
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                    System.out.println("ERROR AL IMPRIMIR LOS DATOS EN EL PDF");
                    new VentanaError("No se ha podido generar el pdf de la receta "+receta.getNumReceta());
                    // Returning here leaves both windows open. PDFs written and XML entries
                    // removed in earlier iterations remain.
                    return ERR;
                }
                // The XML entry is removed only after its PDF was written without an exception.
                datosXML.borraRecetaXml(archivoXml);
                // Ahora hacemos se abra el dichoso pdf
                try {
                    System.out.println("Intento de abrir: "+i);
                    // The first attempt runs a Windows shell command. If it cannot be started,
                    // exec throws and the Desktop API is tried as a fallback.
                    Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+new File(directorio.toString()+"/Receta-"+receta.getNumReceta()+".pdf"));
                } 
                catch (Exception ex) { 
                    System.out.println("ERROR AL ABRIR MEDIANTE DESKTOP.OPEN EL PDF");
                    try {
                        
                        // Desktop.open hands the file to the platform's default viewer. If this
                        // also fails, the user is told where the files are instead of aborting the
                        // loop.
                        Desktop.getDesktop().open(new File(directorio.toString()+"/Receta-"+receta.getNumReceta()+".pdf"));
                    } catch (Exception ex2) {
                        new VentanaError("No se ha podido abrir el pdf, mire en la carpeta 'RecetasGeneradasXML'");
                        System.out.println("NO SE HA PODIDO ABRIR EL PDF DE NINGUNA FORMA");
                    }
                } 
                
                // Pasamos a comprobar el archivo de nuevo para renovar los datos
                datosXML.procesaXML(archivoXml);
                // The XML was re-processed after the deletion, and receta is reloaded from it here
                // so the next iteration works from the file's current state. The form-derived
                // fields, fechaDisp and ordenDisp, keep the values set in the loop unless
                // cargaDatos replaces them.
                receta.cargaDatos(datosXML);
            } // FIN DEL FOR DE GENERAR LOS PDF Y ABRIR EL/LOS PDF
            
            // Generamos la ventana de éxito... y cerramos la ventana de comprobación y la principal
            VentanaExito ventanaExito = new VentanaExito(archivoXml);
            // The success window receives the same XML file the main window used.
            ventanaExito.setVisible(true);
            ventana.dispose();
            // Disposes the main frame as well as the dialog. The rest of this method still runs.
            dispose();            

            // ELIMINAMOS VARIABLES INNECESARIAS PARA LA EJECUCION DEL PROGRAMA CON LA INTENCION DE LIBERAR MEMORIA
            try {
                // finalize() is called directly on this frame. If it throws, the error is logged
                // and ERR is returned, and imprimeRuta is not reached.
                this.finalize();            
                System.out.println("MEMORIA LIBERADA");
            } catch (Throwable ex) {
                Logger.getLogger(VentanaPrincipal.class.getName()).log(Level.SEVERE, null, ex);
                return ERR;
            }            
            // The XML path is recorded only after a complete, successful run.
            imprimeRuta(archivoXml.toString());
        } // FIN DEL IF
        else {
            // On a form or XML error both windows stay open, so the user can correct the form and
            // try again.
            return ERR;
        }
        return OK;
    } 
    
    /**
     * Writes the template's form type ("XFA form" or "AcroForm") followed by each field name, one
     * per line, to dest. The field names are the keys that printPDFFields matches against. Both
     * streams are closed by try-with-resources even if reading fails.
     */
    public static void readFieldnames(String src, String dest) throws IOException {
        try (PrintStream out = new PrintStream(new FileOutputStream(dest));
                PdfReader reader = new PdfReader(src)) {
            AcroFields form = reader.getAcroFields();
            XfaForm xfa = form.getXfa();
            // getXfa().isXfaPresent() tells whether the document holds an XFA form or a plain
            // AcroForm.
            out.println(xfa.isXfaPresent() ? "XFA form" : "AcroForm");
            Set<String> fields = form.getFields().keySet();
            for (String key : fields) {
                out.println(key);
            }
        }
    }
    
    /**
     * Copies the template to pathOUT with its fields filled from receta. It then overlays images
     * on the last page and flattens the form so the values become fixed page content. Reading the
     * template or opening the output can throw IOException or DocumentException to the caller.
     * Failures after that point are only printed.
     */
    public static void printPDFFields(String pathIN, String pathOUT, Receta receta) throws IOException, DocumentException{
        PdfReader reader = new PdfReader(pathIN);
        PdfStamper stamp = new PdfStamper(reader, new FileOutputStream(pathOUT));
        AcroFields form1 = stamp.getAcroFields();

        // Raw Map, Set and Iterator types are used, so each key is cast to String.
        Map map = form1.getFields();
        Set s=map.keySet();
        Iterator it=s.iterator();
        
        while (it.hasNext()) {
            String key=(String)it.next();
            // Field names are matched without regard to case, so "NUMRECETA" or "numreceta" in the
            // template both receive the receta number. Fields with unmatched names keep the
            // template's content.
            if (key.equalsIgnoreCase("numReceta")) {
                form1.setField(key, receta.getNumReceta());
            } else if (key.equalsIgnoreCase("envases")) {
                // Each generated PDF stands for a single envase, so this field is always "1",
                // whatever the number of envases requested.
                form1.setField(key, "1");
            } else if (key.equalsIgnoreCase("duracion")) {
                form1.setField(key, receta.getDuracion());
            } else if (key.equalsIgnoreCase("posologia")) {
                form1.setField(key, receta.getPosologia());
            } else if (key.equalsIgnoreCase("unidades")) {
                // A value of 0 leaves the field as it is in the template, so units are printed
                // only when non-zero.
                if (receta.getUnidades() != 0) {
                    form1.setField(key, Integer.toString(receta.getUnidades()));
                }
            } else if (key.equalsIgnoreCase("medicamento")) {
                form1.setField(key, receta.getMedicamento());
            } else if (key.equalsIgnoreCase("fechaDisp")) {
                form1.setField(key, receta.getFechaDisp());
            } else if (key.equalsIgnoreCase("paciente")) {
                form1.setField(key, receta.getPaciente());
            } else if (key.equalsIgnoreCase("prescriptor")) {
                form1.setField(key, receta.getPrescriptor());
            } else if (key.equalsIgnoreCase("fechaPresc")) {
                form1.setField(key, receta.getFechaPresc());
            } else if (key.equalsIgnoreCase("infoFarma")) {
                form1.setField(key, receta.getInfoFarma());
            } else if (key.equalsIgnoreCase("instrPaciente")) {
                form1.setField(key, receta.getInstrPaciente());
            } else if (key.equalsIgnoreCase("pauta")) {
                form1.setField(key, receta.getPauta());
            } else if (key.equalsIgnoreCase("diag")) {
                form1.setField(key, receta.getDiag());
            } else if (key.equalsIgnoreCase("ordenDisp")) {
                form1.setField(key, Integer.toString(receta.getOrdenDisp()));
            }
        }

        // The overlay is drawn on the last page, above the page's existing content. PDF
        // coordinates are measured in points from the bottom-left corner.
        PdfContentByte content = stamp.getOverContent(reader.getNumberOfPages());
        // Imágenes superpuestas en la última página
        try {
            com.lowagie.text.Image image1 = com.lowagie.text.Image.getInstance("src/imagenes/cve.png");
            com.lowagie.text.Image image2 = com.lowagie.text.Image.getInstance("src/imagenes/cve.png");
            // The logo file is chosen from the first two characters of the receta number, as
            // "src/imagenes/XX.jpg". A number shorter than two characters throws here, and the
            // catch below then skips all overlays.
            com.lowagie.text.Image logoColegio = com.lowagie.text.Image.getInstance("src/imagenes/"+receta.getNumReceta().substring(0,2)+".jpg");

            // The same cve.png is drawn twice, 250 by 43 points each, at y=440 and y=30, so it
            // appears in two spots on the page.
            image1.setAbsolutePosition(185, 440);
            image1.scaleAbsolute(250f, 43f);
            content.addImage(image1);
            
            image2.setAbsolutePosition(185, 30);
            image2.scaleAbsolute(250f, 43f);
            content.addImage(image2);
    
            // The single logo Image is positioned and added, then moved and added again. addImage
            // uses the position current at each call, so the logo appears at y=775 and again at
            // y=363.
            logoColegio.setAbsolutePosition(45, 775);
            logoColegio.scaleAbsolute(60f, 60f);
            content.addImage(logoColegio);

            // LOGO COLEGIO
            logoColegio.setAbsolutePosition(45, 363);
            logoColegio.scaleAbsolute(60f, 60f);
            content.addImage(logoColegio);
                
        } catch (Exception ex) {
            // An image error is only printed. The PDF is still flattened and closed with its
            // filled fields, just without the overlays.
            System.out.println("ERROR AL HACER EL CONTENT BYTE");
        }
        // Flattening turns the filled fields into static page content, so the values can no longer
        // be edited in the saved PDF.
        stamp.setFormFlattening(true);
        try {
            // Closing the stamper is what writes the output file. An error here is printed and not
            // rethrown, so the caller counts the receta as generated.
            stamp.close();
        } catch (Exception ex) {
            System.out.println("ERROR AL CERRAR EL STAMP");
        }
    }
    
    /**
     * Entry point. Sets the look and feel before any Swing component exists, then builds the
     * window on the event dispatch thread.
     */
    public static void main (String[] args){ // Método principal
        
        try {
            // Uses Nimbus only if it is installed. Otherwise the default look and feel stays, and
            // any exception while setting it is logged and ignored.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) { // Nimbus es un tema, si esta, ponemos ese tema
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        }catch (ClassNotFoundException ex){
            Logger.getLogger(VentanaPrincipal.class.getName()).log(Level.SEVERE, null, ex);
        }catch (InstantiationException ex){
            Logger.getLogger(VentanaPrincipal.class.getName()).log(Level.SEVERE, null, ex);
        }catch (IllegalAccessException ex){
            Logger.getLogger(VentanaPrincipal.class.getName()).log(Level.SEVERE, null, ex);
        }catch (UnsupportedLookAndFeelException ex){
            Logger.getLogger(VentanaPrincipal.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // invokeLater runs the construction on the event dispatch thread, where Swing components
        // must be created.
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() { // creamos ventana del archivo
                // This File becomes archivoXml for the whole session: the counter, the validation
                // and the generation all use it.
                File archivo=new File("");
                new VentanaPrincipal(archivo).setVisible(true);
            }
        });
    }
    
    /**
     * Returns true for a non-empty string of digits with an optional leading minus. For example,
     * "12" and "-3" give true, while null, "", "-", "1.5" and "+4" give false. There is no length
     * limit, so an all-digit string can be true but still overflow Integer.parseInt.
     */
    public static boolean isNumber(String string) {             
        if (string == null || string.isEmpty())
            return false;    
        int i = 0;    
        // A lone "-" is rejected. Otherwise the index skips the sign so the loop checks only the
        // remaining characters.
        if (string.charAt(0) == '-') {
            if (string.length() > 1)
                i++;
            else
                return false;
        }    
        // Character.isDigit also accepts Unicode digits from other scripts, not only ASCII 0 to 9.
        for (; i < string.length(); i++) {
            if (!Character.isDigit(string.charAt(i))) {
                return false;
            }
        }    
        return true;
    }
    
}
