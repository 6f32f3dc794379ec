package eu.garrilia.primavista;

// One of the app's modules; modg and waveanalyser hold it as a field type only.
public class frmmelody {
}
