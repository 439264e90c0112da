/*
 * Holds one prescription: the values typed into the form plus the prescription number and
 * prescriber text taken from the XML file. The form values come in through the setters. The number
 * and prescriber have no setters and are filled only by cargaDatos, which must run after
 * DatosXML.procesaXML has returned 0. Until then both stay null.
 */
package principal;

/**
 * Datos de una receta: los del formulario y los que vienen del archivo XML.
 */
public class Receta {

    /**
     * Text fields start as null until their setter runs; numReceta and prescriptor are the only
     * two not written by a setter.
     */
    private String numReceta, paciente, medicamento, duracion, posologia, pauta, fechaDisp,
            fechaPresc, diag, instrPaciente, infoFarma, prescriptor;
    /**
     * Counts start at 0 until set, so a Receta whose form was never filled reports 0 packs, 0
     * units and dispensing order 0.
     */
    private int envases, unidades, ordenDisp;

    /**
     * Copia el número de receta y el prescriptor cargados del XML.
     */
    public void cargaDatos(DatosXML datosXML) {
        // Copies whatever the DatosXML last loaded; if its procesaXML never succeeded, both values
        // come through as null.
        numReceta = datosXML.getNumReceta();
        prescriptor = datosXML.getPrescriptor();
    }

    public String getNumReceta() { return numReceta; }
    public String getPrescriptor() { return prescriptor; }
    public String getPaciente() { return paciente; }
    public void setPaciente(String paciente) { this.paciente = paciente; }
    public String getMedicamento() { return medicamento; }
    public void setMedicamento(String medicamento) { this.medicamento = medicamento; }
    public String getDuracion() { return duracion; }
    public void setDuracion(String duracion) { this.duracion = duracion; }
    public String getPosologia() { return posologia; }
    public void setPosologia(String posologia) { this.posologia = posologia; }
    public String getPauta() { return pauta; }
    public void setPauta(String pauta) { this.pauta = pauta; }
    public String getFechaDisp() { return fechaDisp; }
    public void setFechaDisp(String fechaDisp) { this.fechaDisp = fechaDisp; }
    public String getFechaPresc() { return fechaPresc; }
    public void setFechaPresc(String fechaPresc) { this.fechaPresc = fechaPresc; }
    public String getDiag() { return diag; }
    public void setDiag(String diag) { this.diag = diag; }
    public String getInstrPaciente() { return instrPaciente; }
    public void setInstrPaciente(String instrPaciente) { this.instrPaciente = instrPaciente; }
    public String getInfoFarma() { return infoFarma; }
    public void setInfoFarma(String infoFarma) { this.infoFarma = infoFarma; }
    public int getEnvases() { return envases; }
    public void setEnvases(int envases) { this.envases = envases; }
    public int getUnidades() { return unidades; }
    public void setUnidades(int unidades) { this.unidades = unidades; }
    public int getOrdenDisp() { return ordenDisp; }
    public void setOrdenDisp(int ordenDisp) { this.ordenDisp = ordenDisp; }
}
