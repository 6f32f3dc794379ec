/*
 * Compares a recorded sound file with an expected melody to find which notes were played, how long
 * each lasted and how far each was off pitch. `_setnoten` parses a melody string into `_li_noten`.
 * `_startanalyse` loads the file and has `_waveanalyse` label each 1/20-second frame by how
 * periodic the samples are at the current and the next expected wavelength. If every note was
 * found, `_rhythmusanalyse` fills measured durations and frame ranges, and `_intonationsanalyse`
 * fills cent deviations from them. `_initialize` must run first, since it sets the sample rate,
 * frame size and the thresholds in `_ta`; the getters read the results and the text log.
 */
package eu.garrilia.primavista;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class waveanalyser extends B4AClass.ImplB4AClass implements BA.SubDelegator{
private static HashMap<String, Method> htSubs;
/**
 * Creates the BA on the first call only and loads the static sub table once, so later instances
 * share it; then it runs `_class_globals`, by reflection in shell mode or as an event otherwise.
 */
private void innerInitialize(BA _ba) throws Exception {
if (ba == null) {
ba = new BA(_ba, this, htSubs, "eu.garrilia.primavista.waveanalyser");
if (htSubs == null) {
ba.loadHtSubs(this.getClass());
htSubs = ba.htSubs;
}
}
if (BA.isShellModeRuntimeCheck(ba))
this.getClass().getMethod("_class_globals", eu.garrilia.primavista.waveanalyser.class).invoke(this, new Object[] {null});
else
ba.raiseEvent2(null, true, "class_globals", false);
}
/**
 * One expected note: `nr` is its pitch number, `dauer` its expected length in ms, `dauer2` the
 * measured length in ms (or -1 marking the first note not heard), `pos1`/`pos2` its first and last
 * frame, `cent` its pitch deviation in 5-cent steps.
 */
public static class _notentype{
public boolean IsInitialized;
public short nr;
public short dauer;
public short dauer2;
public int pos1;
public int pos2;
public short cent;
public void Initialize() {
this.IsInitialized = true;
nr = (short)(0);
dauer = (short)(0);
dauer2 = (short)(0);
pos1 = 0;
pos2 = 0;
cent = (short)(0);
}
@Override
 public String toString() {
  return BA.TypeToString(this, false);}
}
/**
 * Thresholds: `minResult` is the periodicity score a wavelength needs to count as matching,
 * `minVol` the smallest peak-to-peak range scored at all, `errcount` the error frames that end the
 * scan, and `minTonLen` the frames a note must last before the next may start.
 */
public static class _analysetype{
public boolean IsInitialized;
public double minResult;
public double minResDiff;
public int minVol;
public int errcount;
public int minTonLen;
public void Initialize() {
this.IsInitialized = true;
minResult = 0;
minResDiff = 0;
minVol = 0;
errcount = 0;
minTonLen = 0;
}
@Override
 public String toString() {
  return BA.TypeToString(this, false);}
}
public anywheresoftware.b4a.keywords.Common __c = null;
public Object _sendermodule = null;
public String _s_eventname = "";
public anywheresoftware.b4a.agraham.byteconverter.ByteConverter _bc = null;
public short[] _i_wavebuffer = null;
/**
 * Samples per analysed frame; with 44100 Hz and 20 frames per second this is 2205.
 */
public int _i_buffersize = 0;
public int _i_samplerate = 0;
public boolean _b_mono = false;
public short _i_bitspersample = 0;
public int _i_analysepersecond = 0;
public String _s_filedir = "";
public String _s_filename = "";
public anywheresoftware.b4a.objects.collections.List _li_noten = null;
public anywheresoftware.b4a.keywords.StringBuilderWrapper _sb_testanalyseprotokoll = null;
/**
 * Frame index at which `_waveanalyse` stopped after too many error frames; 0 when it ran to the
 * end.
 */
public int _i_rasterfehlerpos = 0;
public int _i_metrum = 0;
public int _i_a1 = 0;
public int _i_transpose = 0;
public eu.garrilia.primavista.waveanalyser._analysetype _ta = null;
/**
 * Sample index where analysis starts; 22 shorts skip the first 44 bytes of the file.
 */
public int _wavedatastart = 0;
public b4a.example.dateutils _dateutils = null;
public eu.garrilia.primavista.main _main = null;
public eu.garrilia.primavista.starter _starter = null;
public eu.garrilia.primavista.frmrec _frmrec = null;
public eu.garrilia.primavista.modg _modg = null;
public eu.garrilia.primavista.frmbook _frmbook = null;
public eu.garrilia.primavista.frmmelody _frmmelody = null;
public eu.garrilia.primavista.frmsettings _frmsettings = null;
public eu.garrilia.primavista.frmplay _frmplay = null;
public eu.garrilia.primavista.main_alt _main_alt = null;
/**
 * `_ta` is created here but gets its thresholds only in `_initialize`.
 */
public String  _class_globals() throws Exception{
_sendermodule = new Object();
_s_eventname = "";
_bc = new anywheresoftware.b4a.agraham.byteconverter.ByteConverter();
_i_wavebuffer = new short[(int) (0)];
;
_i_buffersize = 0;
_i_samplerate = 0;
_b_mono = __c.False;
_i_bitspersample = (short)(0);
_i_analysepersecond = 0;
_s_filedir = "";
_s_filename = "";
_li_noten = new anywheresoftware.b4a.objects.collections.List();
_sb_testanalyseprotokoll = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_i_rasterfehlerpos = 0;
_i_metrum = (int) (60);
_i_a1 = 0;
_i_transpose = 0;
_ta = new eu.garrilia.primavista.waveanalyser._analysetype();
_wavedatastart = (int) (22);
return "";
}
/**
 * Tolerance is a third of the expected length, capped at 250 ms. With 600 expected the tolerance
 * is 200, so 350 gives -1 and 700 gives 0. With 1200 expected the cap of 250 applies, so 1500
 * gives 1.
 */
public int  _comparetondauer(int _sollton,int _tonlen) throws Exception{
int _diff = 0;
_diff = 0;
_diff = (int) (__c.Min(_sollton/(double)3,250));
if (_tonlen<_sollton-_diff) { 
if (true) return (int) (-1);
 }else if(_tonlen>_sollton+_diff) { 
if (true) return (int) (1);
 }else {
if (true) return (int) (0);
 };
return 0;
}
/**
 * Scores the frame at both wavelengths. It returns 1 when the current one matches at least as
 * well, 2 when the next matches better (both need a top score of `minResult`), 0 when either score
 * is 0 (too quiet or no wavelength), and -1 with a log line otherwise.
 */
public short  _checkiffreqchanged(short[] _k,int _pos,double _wl,double _wlnext) throws Exception{
double _devcurrent = 0;
double _devnext = 0;
int _result = 0;
_devcurrent = 0;
_devnext = 0;
_result = 0;
_devcurrent = _getwavelendiff(_k,_pos,_wl);
_devnext = _getwavelendiff(_k,_pos,_wlnext);
_result = (int) (1);
if (__c.Max(_devcurrent,_devnext)>=_ta.minResult) { 
if (_devnext>_devcurrent) { 
_result = (int) (2);
 };
 }else if(_devcurrent==0 || _devnext==0) { 
_result = (int) (0);
 }else {
_result = (int) (-1);
_sb_testanalyseprotokoll.Append(__c.CRLF+"Err: "+BA.NumberToString(__c.Round2(_devcurrent,(int) (2)))+" vs "+BA.NumberToString(__c.Round2(_devnext,(int) (2)))+__c.CRLF+__c.CRLF);
 };
if (true) return (short) (_result);
return 0;
}
/**
 * An empty argument leaves the earlier value, so the folder and the file name can be changed
 * separately.
 */
public String  _filefolderset(String _dir,String _file) throws Exception{
if ((_dir).equals("") == false) { 
_s_filedir = _dir;};
if ((_file).equals("") == false) { 
_s_filename = _file;};
return "";
}
/**
 * The log is cleared at the start of each `_waveanalyse` and collects every score computed after
 * that, including those of `_intonationsanalyse`.
 */
public String  _getanalsyseprotokoll() throws Exception{
if (true) return _sb_testanalyseprotokoll.ToString();
return "";
}
/**
 * Returns the 1-based number of the note that `_startanalyse` flagged with `dauer2` = -1, or 0.
 */
public int  _getfehlernoten() throws Exception{
int _i = 0;
_i = 0;
{
final int step2 = 1;
final int limit2 = (int) (_li_noten.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit2 ;_i = _i + step2 ) {
if (((eu.garrilia.primavista.waveanalyser._notentype)_li_noten.Get(_i)).dauer2==-1) { 
if (true) return (int) (_i+1);
 };
 }
};
if (true) return (int) (0);
return 0;
}
/**
 * Converts the stop frame to ms and adds 500. With 20 frames per second, frame 30 gives
 * 30/20*1000+500 = 2000.
 */
public int  _getfehlerpos() throws Exception{
if (_i_rasterfehlerpos>0) { 
if (true) return (int) (500+(_i_rasterfehlerpos/(double)_i_analysepersecond*1000));
 }else {
if (true) return (int) (0);
 };
return 0;
}
/**
 * Seconds per beat; at the default 60 this is 1, so the expected ms equal `dauer`. The result is
 * the 1-based note number, negative when that note was too short; for example, -2 means the second
 * note was too short.
 */
public int  _getfehlerrhythmus() throws Exception{
double _tonlen = 0;
eu.garrilia.primavista.waveanalyser._notentype _notentyp = null;
int _i = 0;
int _pp = 0;
_tonlen = 60/(double)_i_metrum;
_notentyp = new eu.garrilia.primavista.waveanalyser._notentype();
_i = 0;
_pp = 0;
{
final int step4 = 1;
final int limit4 = (int) (_li_noten.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit4 ;_i = _i + step4 ) {
_notentyp = (eu.garrilia.primavista.waveanalyser._notentype)(_li_noten.Get(_i));
_pp = _comparetondauer((int) (_tonlen*_notentyp.dauer),_notentyp.dauer2);
if (_pp!=0) { 
if (true) return (int) (_pp*(_i+1));
 };
 }
};
if (true) return (int) (0);
return 0;
}
public int  _getfreqdiffincent(double _wl,double _wl2) throws Exception{
if (true) return (int) (__c.Round(3986.4460836000003*__c.Logarithm(_wl2/(double)_wl,10)));
return 0;
}
public int  _getkammerton() throws Exception{
if (true) return _i_a1;
return 0;
}
/**
 * Uppercase letters count down from the base `a` and lowercase letters count up from it; with `a`
 * = -1 they give 65-asc and asc-97. Digits '1' to '8' give 1000/d ms ('4' gives 250), '0' gives
 * 2000, and any other character gives -1. With base 60, 'c' gives 62 and 'C' gives 58.
 */
public int  _getnote(char _c2,int _a) throws Exception{
int _result = 0;
int _asc = 0;
_result = 0;
_asc = 0;
_result = (int) (-1);
_asc = __c.Asc(_c2);
if (_asc>=65 && _asc<=90) { 
if (_a==-1) { 
_result = (int) (65-_asc);
 }else {
_result = (int) (_a-(_asc-65));
 };
 }else if(_asc>=97 && _asc<=122) { 
if (_a==-1) { 
_result = (int) (_asc-97);
 }else {
_result = (int) (_asc-97+_a);
 };
 }else if(_asc>=49 && _asc<=56) { 
_result = (int) (1000/(double)(_asc-48));
 }else if(_asc==48) { 
_result = (int) (2000);
 };
if (true) return _result;
return 0;
}
/**
 * Picks one character of the table at offset `nr`-50; numbers below 50 or past the table give "?".
 */
public String  _getnoteinviolinkey(int _notennr) throws Exception{
String _result = "";
_result = "xXcvVbBnNmaAsSdfFgGhHjqQwWerRtTyYu1!2@34$5%6";
_notennr = _notennr-50;
if (_notennr>=0 && _notennr<_result.length()) { 
if (true) return BA.ObjectToString(_result.charAt(_notennr));
 }else {
if (true) return "?";
 };
return "";
}
public String  _getnotendaten() throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
int _i = 0;
eu.garrilia.primavista.waveanalyser._notentype _notentyp = null;
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
_i = 0;
_notentyp = new eu.garrilia.primavista.waveanalyser._notentype();
{
final int step3 = 1;
final int limit3 = (int) (_li_noten.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit3 ;_i = _i + step3 ) {
_notentyp = (eu.garrilia.primavista.waveanalyser._notentype)(_li_noten.Get(_i));
_sb.Append(BA.NumberToString((_i+1))+": "+BA.NumberToString(_notentyp.nr)+", "+BA.NumberToString(_notentyp.dauer)+", "+BA.NumberToString(_notentyp.dauer2)+", "+BA.NumberToString(_notentyp.pos1)+"-"+BA.NumberToString(_notentyp.pos2)+" ("+BA.NumberToString(_notentyp.cent)+" cent)"+__c.CRLF);}
};
if (true) return _sb.ToString();
return "";
}
public eu.garrilia.primavista.waveanalyser._notentype  _getnotentyp(short _nr,short _dauer,short _dauer2) throws Exception{
eu.garrilia.primavista.waveanalyser._notentype _notentyp = null;
_notentyp = new eu.garrilia.primavista.waveanalyser._notentype();
_notentyp.Initialize();
_notentyp.nr = _nr;
_notentyp.dauer = _dauer;
_notentyp.dauer2 = _dauer2;
if (true) return _notentyp;
return null;
}
public int  _gettranspose() throws Exception{
if (true) return _i_transpose;
return 0;
}
/**
 * The comparison spans at most one frame: with a wavelength of 200.45 samples, the loops are
 * floor(2205/200.45)-1 = 10. A wavelength of 0 or less scores 0, which `_checkiffreqchanged`
 * treats as no match.
 */
public double  _getwavelendiff(short[] _k,int _pos,double _wl) throws Exception{
double _result = 0;
int _n = 0;
_result = 0;
_n = 0;
_n = (int) (__c.Min(_k.length,_i_buffersize));
if (_wl<=0) { 
_result = 0;
 }else {
_result = _getwavelendiff2(_k,_pos,_wl,(int) (8),(int) (__c.Floor(_n/(double)_wl)-1));
 };
if (true) return _result;
return 0;
}
/**
 * Periodicity score: from `_faktor` start points spread over one wavelength, it sums the absolute
 * differences between samples `_loops` successive wavelengths apart. The average difference is
 * divided by the peak-to-peak range, so 1 means exactly periodic. Indexes are truncated, and
 * pos+(loops+1)*wl must stay inside `_k`.
 */
public double  _getwavelendiff2(short[] _k,int _pos,double _wl,int _faktor,int _loops) throws Exception{
double _s = 0;
short _summ1 = 0;
short _max = 0;
short _min = 0;
int _ir = 0;
int _i = 0;
double _xx = 0;
short _summ = 0;
int _r = 0;
double _wl2 = 0;
int _vol = 0;
double _avg = 0;
double _result = 0;
_wl2 = _wl/(double)_faktor;
_s = 0;
_ir = 0;
_i = 0;
_xx = 0;
_summ = 0;
_summ1 = 0;
_min = 0;
_max = 0;
_r = 0;
{
final int step6 = 1;
final int limit6 = (int) (_faktor-1);
_i = (int) (0) ;
for (;_i <= limit6 ;_i = _i + step6 ) {
// start points spread over one wavelength, compared with samples whole wavelengths later
_xx = _pos+_i*_wl2;
_summ1 = _k[(int) (_xx)];
if (_summ1>_max) { 
_max = _summ1;};
if (_summ1<_min) { 
_min = _summ1;};
{
final int step10 = 1;
final int limit10 = _loops;
_r = (int) (1) ;
for (;_r <= limit10 ;_r = _r + step10 ) {
_s = _xx+_r*_wl;
_summ = _k[(int) (_s)];
_ir = (int) (_ir+__c.Abs(_summ1-_summ));
if (_summ>_max) { 
_max = _summ;};
if (_summ<_min) { 
_min = _summ;};
_summ1 = _summ;
 }
};
 }
};
// `_max` and `_min` start at 0, so the range always includes zero. A range below `minVol` scores 0
// instead of a ratio.
_avg = _ir/(double)(_faktor*_loops);
_result = 0;
_vol = _max-_min;
_sb_testanalyseprotokoll.Append(" ["+BA.NumberToString(_vol)+"] ");
if (_vol<_ta.minVol) { 
_result = 0;
 }else {
_result = 1-_avg/(double)_vol;
_sb_testanalyseprotokoll.Append(BA.NumberToString(__c.Round2(_result,(int) (2))));
 };
if (true) return _result;
return 0;
}
/**
 * One octave of reference frequencies in Hz, scaled by `_refa`/440 when the reference pitch
 * differs.
 */
public double[]  _getwavelenghs(int _refa) throws Exception{
double[] _wlf = null;
double _f = 0;
double[] _wl = null;
int _i = 0;
eu.garrilia.primavista.waveanalyser._notentype _notentyp = null;
int _n = 0;
_wlf = new double[]{65.406,69.295,73.416,77.781,82.406,87.307,92.499,97.998,103.82,110,116.56,123.47};
if (_refa!=440) { 
_f = _refa/(double)440;
{
final int step5 = 1;
final int limit5 = (int) (11);
_i = (int) (0) ;
for (;_i <= limit5 ;_i = _i + step5 ) {
_wlf[_i] = _wlf[_i]*_f;}
};
 };
_wl = new double[_li_noten.getSize()];
java.util.Arrays.fill(_wl,0);
_notentyp = new eu.garrilia.primavista.waveanalyser._notentype();
_n = 0;
{
final int step10 = 1;
final int limit10 = (int) (_li_noten.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit10 ;_i = _i + step10 ) {
_notentyp = (eu.garrilia.primavista.waveanalyser._notentype)(_li_noten.Get(_i));
// The table serves numbers 36 to 47; higher notes are doubled and lower notes halved an octave at
// a time. For example, 57 uses index 9 (110 Hz), is doubled once to 220 Hz and gives 44100/220 =
// 200.45 samples.
_n = (int) (_notentyp.nr-_i_transpose);
_wl[_i] = _wlf[(int) (_n%12)];
while (_n>47) {
_n = (int) (_n-12);
_wl[_i] = _wl[_i]*2;
 }
;
while (_n<36) {
_n = (int) (_n+12);
_wl[_i] = _wl[_i]/(double)2;
 }
;
// wavelength in samples
_wl[_i] = _i_samplerate/(double)_wl[_i];
 }
};
if (true) return _wl;
return null;
}
/**
 * Must precede any analysis: 44100 Hz at 20 frames per second gives 2205-sample frames, A is 440,
 * and the thresholds are filled in.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba,Object _module,String _eventname) throws Exception{
innerInitialize(_ba);
_sendermodule = _module;
_s_eventname = _eventname;
_bc.setLittleEndian(__c.True);
_i_samplerate = (int) (44100);
_b_mono = __c.True;
_i_bitspersample = (short) (16);
_i_analysepersecond = (int) (20);
_i_buffersize = (int) (_i_samplerate/(double)_i_analysepersecond);
_i_a1 = (int) (440);
_ta.Initialize();
_ta.minResult = 0.80;
_ta.minResDiff = 0.05;
_ta.minVol = (int) (1000);
_ta.errcount = (int) (3);
_ta.minTonLen = (int) (3);
return "";
}
/**
 * For each note it climbs from the expected wavelength in 5-cent steps, at most 10 (50 cents). It
 * tries shorter wavelengths first and longer ones only if no shorter one scored better, stopping
 * at the first step that does not improve. Sharp notes get positive cents and flat notes negative.
 */
public String  _intonationsanalyse() throws Exception{
short[] _k = null;
double _diffp = 0;
double[] _wl = null;
eu.garrilia.primavista.waveanalyser._notentype _notentyp = null;
int _i = 0;
double _wlp = 0;
double _dif1 = 0;
int _r = 0;
int _best = 0;
double _diff2 = 0;
int _pos = 0;
int _loops = 0;
double _wl2 = 0;
// relative wavelength change of one 5-cent step
_diffp = __c.Power(2,5/(double)1200)-1;
_k = _loadwavedata();
_wl = _getwavelenghs(_i_a1);
_notentyp = new eu.garrilia.primavista.waveanalyser._notentype();
_i = 0;
_wlp = 0;
_dif1 = 0;
_diff2 = 0;
_r = 0;
_pos = 0;
_loops = 0;
_wl2 = 0;
{
final int step13 = 1;
final int limit13 = (int) (_li_noten.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit13 ;_i = _i + step13 ) {
_notentyp = (eu.garrilia.primavista.waveanalyser._notentype)(_li_noten.Get(_i));
_wlp = _wl[_i];
// `pos1`/`pos2` are frame indexes from `_rhythmusanalyse`, turned back into sample positions the
// same way `_waveanalyse` stepped. With frames 10 to 20 and a wavelength of 200.45, the loops are
// 22050/200.45-5 = 105.
_pos = (int) (_wavedatastart+_notentyp.pos1*_i_buffersize);
_loops = (int) ((_notentyp.pos2-_notentyp.pos1)*_i_buffersize/_wlp-5);
_dif1 = _getwavelendiff2(_k,_pos,_wlp,(int) (8),_loops);
_best = 0;
// search upwards (shorter wavelength) first
{
final int step20 = 1;
final int limit20 = (int) (10);
_r = (int) (1) ;
for (;_r <= limit20 ;_r = _r + step20 ) {
_wl2 = _wlp/(double)(1+(_r*_diffp));
_diff2 = _getwavelendiff2(_k,_pos,_wl2,(int) (8),_loops);
if (_diff2>_dif1) { 
_best = _r;
_dif1 = _diff2;
 }else {
if (true) break;
 };
 }
};
// then downwards (longer wavelength)
if (_best==0) { 
{
final int step24 = 1;
final int limit24 = (int) (10);
_r = (int) (1) ;
for (;_r <= limit24 ;_r = _r + step24 ) {
_wl2 = _wlp*(1+(_r*_diffp));
_diff2 = _getwavelendiff2(_k,_pos,_wl2,(int) (8),_loops);
if (_diff2>_dif1) { 
_best = (int) (_r*-1);
_dif1 = _diff2;
 }else {
if (true) break;
 };
 }
};
 };
_notentyp.cent = (short) (_best*5);
 }
};
return "";
}
/**
 * Reads the whole file, header included, hence the later start at `_wavedatastart`. Files over
 * 4,000,000 bytes give null. The bytes are paired into shorts little-endian, as set in
 * `_initialize`.
 */
public short[]  _loadwavedata() throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _raf = null;
int _len = 0;
byte[] _wb = null;
short[] _ww = null;
_raf = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
_len = 0;
_raf.Initialize2(_s_filedir,_s_filename,__c.True,__c.True);
_len = (int) (_raf.getSize());
if (_len>4000000) { 
_raf.Close();
if (true) return (short[])(__c.Null);
 }else {
_wb = new byte[_len];
;
_raf.ReadBytes(_wb,(int) (0),_len,(long) (0));
_raf.Close();
_ww = new short[(int) ((_len/(double)2))];
;
_ww = _bc.ShortsFromBytes(_wb);
if (true) return _ww;
 };
return null;
}
/**
 * Calls the owner's sub named from the event prefix only if it exists, so an owner without the
 * handler is skipped.
 */
public String  _onnewrecord(int _message,int _len) throws Exception{
String _ss = _s_eventname+"_NewRecord";
if (__c.SubExists(ba,_sendermodule,_ss)) { 
__c.CallSubNew3(ba,_sendermodule,_ss,(Object)(_message),(Object)(_len));
 };
return "";
}
public String  _ontonechanged(int _nr,boolean _istuning) throws Exception{
String _cb = _s_eventname+"_Changed";
if (__c.SubExists(ba,_sendermodule,_cb)) { 
__c.CallSubNew3(ba,_sendermodule,_cb,(Object)(_nr),(Object)(_istuning));
 };
return "";
}
/**
 * `_k` holds, per frame, the number of the note heard, 0 for silence or -1 for an error; element 0
 * holds the count and is skipped. Each note's length is the frames from its start to the start of
 * the next note, times 50 ms. The return value is the lead-in before the first note, in ms.
 */
public int  _rhythmusanalyse(short[] _k) throws Exception{
short _ds = 0;
short _i_notennr = 0;
int _i_sa = 0;
int _szaehler = 0;
int _so = 0;
int _op = 0;
int _ret = 0;
eu.garrilia.primavista.waveanalyser._notentype _notentyp = null;
// milliseconds per analysed frame
_ds = (short) (1000/(double)_i_analysepersecond);
_i_notennr = (short) (1);
_szaehler = 0;
_so = 0;
_op = 0;
_ret = 0;
{
final int step9 = 1;
final int limit9 = (int) (_k.length-1);
_i_sa = (int) (1) ;
for (;_i_sa <= limit9 ;_i_sa = _i_sa + step9 ) {
_szaehler = (int) (_szaehler+1);
// A frame equal to the next expected number selects case 0 and silence selects case 1; other
// values only extend the running count.
switch (BA.switchObjectToInt(_k[_i_sa],_i_notennr,(short) (0))) {
case 0: {
// next expected note starts
if (_i_notennr>1) { 
_notentyp = (eu.garrilia.primavista.waveanalyser._notentype)(_li_noten.Get((int) (_i_notennr-2)));
_notentyp.dauer2 = (short) (_szaehler*_ds);
_notentyp.pos1 = _so;
if (_op==0) { 
_op = (int) (_i_sa-1);};
_notentyp.pos2 = _op;
 }else {
_ret = (int) (_szaehler*_ds);
 };
_so = _i_sa;
_szaehler = (int) (0);
_i_notennr = (short) (_i_notennr+1);
_op = (int) (0);
 break; }
case 1: {
// first silent frame marks the end of the current note
if (_op==0) { 
_op = (int) (_i_sa-1);};
 break; }
}
;
 }
};
// After N notes, `_i_notennr` is N+1, so N-1 indexes the last note, which takes the remaining
// frames.
_i_notennr = (short) (_i_notennr-2);
_notentyp = (eu.garrilia.primavista.waveanalyser._notentype)(_li_noten.Get((int) (_i_notennr)));
_notentyp.dauer2 = (short) (_szaehler*_ds);
_notentyp.pos1 = _so;
if (_op==0) { 
_notentyp.pos2 = (int) (_i_sa-1);
 }else {
_notentyp.pos2 = _op;
 };
if (true) return _ret;
return 0;
}
/**
 * Values outside 400 to 480 Hz are ignored and the old reference stays.
 */
public String  _setkammerton(int _refa) throws Exception{
if (_refa>=400 && _refa<=480) { 
_i_a1 = _refa;};
return "";
}
/**
 * After the "cadN_" prefix, character 5 sets the base (60 plus its `_getnote` value), and parsing
 * starts after the next underscore. Each pitch letter closes the previous note with its summed
 * durations. For example, "cadN_a_a4c2" gives note 60 lasting 250 ms and note 62 lasting 500 ms.
 */
public String  _setnoten(String _notenbeschreibung) throws Exception{
int _i_aa = 0;
int _i_oktave = 0;
int _i_sa = 0;
int _i_dauer2 = 0;
short _i_notennr = 0;
int _i_last = 0;
int _i_note = 0;
_i_aa = 0;
_i_oktave = 0;
_i_sa = 0;
_i_dauer2 = 0;
_i_notennr = (short) (0);
_i_last = 0;
_i_note = 0;
_li_noten.Initialize();
if (_notenbeschreibung.startsWith("cadN_")) { 
_i_aa = _notenbeschreibung.indexOf("_",(int) (3));
_i_oktave = (int) (_getnote(_notenbeschreibung.charAt((int) (5)),(int) (-1))+60);
_i_sa = (int) (_notenbeschreibung.indexOf("_",(int) (5))+1);
_i_last = (int) (_notenbeschreibung.length()-1);
while (_i_sa<=_i_last) {
_i_note = _getnote(_notenbeschreibung.charAt(_i_sa),_i_oktave);
// pitches are below 125, durations in ms from 125 to 2000
if (_i_note>0 && _i_note<125) { 
if (_i_notennr>0) { 
_li_noten.Add((Object)(_getnotentyp(_i_notennr,(short) (_i_dauer2),(short) (0))));
 };
_i_notennr = (short) (_i_note);
_i_dauer2 = (int) (0);
 }else if(_i_note>=125 && _i_note<=2000) { 
_i_dauer2 = (int) (_i_dauer2+_i_note);
_i_note = _i_notennr;
 };
_i_sa = (int) (_i_sa+1);
 }
;
// The last note is added only if a duration followed it; any other string leaves the list empty.
if (_i_dauer2>0) { 
_li_noten.Add((Object)(_getnotentyp(_i_notennr,(short) (_i_dauer2),(short) (0))));};
 };
__c.LogImpl("68650772",BA.NumberToString(_li_noten.getSize()),0);
return "";
}
/**
 * Transposition is limited to four octaves either way; other values are ignored.
 */
public String  _settranspose(int _transposeton) throws Exception{
if (_transposeton>=-48 && _transposeton<=48) { 
_i_transpose = _transposeton;};
return "";
}
/**
 * Returns 0 when all notes were heard or the file was too large. If fewer were heard, it flags the
 * first missing note and returns its 1-based number: with 5 expected and 3 heard it returns 4.
 */
public int  _startanalyse() throws Exception{
int _ret = 0;
short[] _k = null;
int _len = 0;
int _ss = 0;
eu.garrilia.primavista.waveanalyser._notentype _noty = null;
_ret = (int) (0);
_k = _waveanalyse();
if (_k!= null) { 
_len = (int) (_k.length/(double)_i_analysepersecond);
// element 0 holds the number of recognised notes
_ss = _k[(int) (0)];
if (_li_noten.getSize()==_ss) { 
_rhythmusanalyse(_k);
_intonationsanalyse();
 }else if(_li_noten.getSize()>_ss) { 
_noty = (eu.garrilia.primavista.waveanalyser._notentype)(_li_noten.Get(_ss));
_noty.dauer2 = (short) (-1);
_ret = (int) (_ss+1);
 };
 };
if (true) return _ret;
return 0;
}
/**
 * `_fr` is the number of the note being followed and also the count recognised so far.
 * `_wlcurrent` starts at 0, so at first only the next note can score. The `_checkiffreqchanged`
 * results 1, 2, 0 and -1 map to cases 0 to 3.
 */
public short[]  _waveanalyse() throws Exception{
short[] _k = null;
int _pos = 0;
short[] _ret = null;
int _ridx = 0;
double[] _wl = null;
int _i = 0;
int _fehltoncount = 0;
double _wlnext = 0;
double _wlcurrent = 0;
int _fr = 0;
_k = _loadwavedata();
// An oversize file gives null, which _startanalyse checks for.
if (_k== null) { 
if (true) return (short[])(__c.Null);};
_pos = _wavedatastart;
_wl = _getwavelenghs(_i_a1);
_fr = 0;
_i = 0;
_wlcurrent = 0;
// One slot per whole 2205-sample frame.
_ret = new short[(int) ((_k.length/(double)_i_buffersize))];
;
_fehltoncount = 0;
// Clears the log; every score computed during the scan is appended to it.
_sb_testanalyseprotokoll.Initialize();
_i_rasterfehlerpos = (int) (0);
{
final int step12 = 1;
final int limit12 = (int) (_ret.length-1);
_ridx = (int) (0) ;
for (;_ridx <= limit12 ;_ridx = _ridx + step12 ) {
_sb_testanalyseprotokoll.Append(BA.NumberToString(_ridx)+": ");
if (_fr<_wl.length) { 
_wlnext = _wl[_fr];
 }else {
_wlnext = 0;
 };
switch (BA.switchObjectToInt(_checkiffreqchanged(_k,_pos,_wlcurrent,_wlnext),(short) (1),(short) (2),(short) (0),(short) (-1))) {
case 0: {
// The current note holds; a repeated note (same wavelength) advances after two held frames,
// because no change of pitch would show it.
_ret[_ridx] = (short) (_fr);
_i = (int) (_i+1);
if (_wlcurrent==_wlnext && _i>=2) { 
_fr = (int) (_fr+1);
_i = (int) (0);
_fehltoncount = (int) (0);
 };
 break; }
case 1: {
// next expected note detected
if (_i>=_ta.minTonLen) { 
_fr = (int) (_fr+1);
_ret[_ridx] = (short) (_fr);
_i = (int) (0);
_wlcurrent = _wlnext;
 }else {
_i = (int) (_i+1);
 };
 break; }
case 2: {
// Silence is recorded as 0, and a repeated note can advance here as well.
_ret[_ridx] = (short) (0);
if (_wlcurrent==_wlnext && _i>=2) { 
_fr = (int) (_fr+1);
_i = (int) (0);
 };
 break; }
case 3: {
_ret[_ridx] = (short) (-1);
_fehltoncount = (int) (_fehltoncount+1);
 break; }
}
;
_pos = _pos+_i_buffersize;
_sb_testanalyseprotokoll.Append(" Ton: "+BA.NumberToString(_ret[_ridx])+__c.CRLF);
// Error frames (branch 3) are counted until a note advance in branch 0 resets them. After errcount of
// them, once the frame is logged, the position is stored and the loop index jumps to the end, ending the scan.
if (_fehltoncount>=_ta.errcount) { 
_i_rasterfehlerpos = _ridx;
_ridx = (int) (_ret.length-1);
 };
 }
};
// Slot 0 becomes the count of notes heard and the last slot is set to 0, so `_rhythmusanalyse`
// closes the final note at the end.
_ret[(int) (0)] = (short) (_fr);
_ret[(int) (_ret.length-1)] = (short) (0);
if (true) return _ret;
return null;
}
/**
 * Records the sender and answers SubNotFound for every name.
 */
@Override
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
