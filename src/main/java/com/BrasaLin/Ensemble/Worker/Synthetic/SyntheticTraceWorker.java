/*
 * Fills every trace of an incoming ensemble with synthetic data: uniform background noise plus,
 * for each of five rows of editor values, one decaying cosine wavelet centred at a travel time
 * that depends on the trace's offset and azimuth headers. The editor widget holds a length field
 * and a five-row grid of text fields, and updateParameters copies their clamped values into the
 * inherited parameters store. work reads those parameters back, builds one sample array per trace
 * and writes it into the trace, keeping the ensemble for output slot 0. Display strings come from
 * a table decoded once in the static initializer, before any constructor runs.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.ArithmeticHelper;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class  SyntheticTraceWorker  extends  EnsembleWorker_Base  implements ActionListener {


  /**
   * Set by work as soon as it is called, even when the ensemble has no traces, so outputValid and
   * output report it from then on.
   */
  protected                      Ensemble                 m_OutputEnsemble=null  ;


  protected                      LinearLayoutWidget       m_LayoutWidget  =null  ;
  protected                      ArrayList<JTextField>    frequencyFields           ;

  protected                      ArrayList<JTextField>    bandwidthFields           ;

  protected                      ArrayList<JTextField>    slopeFields               ;

  protected                      ArrayList<JTextField>    angleFields               ;

  protected                      ArrayList<JTextField>    dampingFields             ;

  protected                      JTextField               lengthField               ;


  /**
   * Row count of the editor grid; updateParameters and editorWidget both loop this many times over
   * the five field lists, which must therefore hold at least this many fields each.
   */
  protected static final         int                      PAIR_COUNT=5              ;


  protected                      ArithmeticHelper         arithmeticHelper = new ArithmeticHelper()             ;


  private static final           String[]                 STRINGS                   ;


/////////////////////////////////////////////////
//   decode the packed string table
/////////////////////////////////////////////////
static
{

// Nineteen slots; the two decode passes write consecutive entries, the second starting at the
// count the first returns.
String[] strings = new String[19];

int count = decodeStrings( "", 17, 17, strings, 0 );

decodeStrings( "", 13, 6, strings, count );

STRINGS = strings;

}//
/////////////////////////////////////////////////

/////////////////////////////////////////////////
//   every chunk after the first is preceded by its length
/////////////////////////////////////////////////
private static int decodeStrings( String packed, int firstLength, int key, String[] strings, int count )
{

// The first chunk's length is passed in, and every later length is read from the character just
// before its chunk; the loop stops once the position reaches or passes the end of the packed text.
int pos = 0, length = firstLength;

while( true ) {

  // Math.min keeps the last chunk from reading past the end when the stored length overruns the
  // text.
  strings[count++] = decodeChunk( packed.substring( pos, Math.min(pos + length, packed.length()) ), key );

  pos += length;

  if( pos >= packed.length() ) return( count );

  length = packed.charAt( pos );

  pos++;
}

}//
/////////////////////////////////////////////////

/////////////////////////////////////////////////
private static String decodeChunk( String chunk, int key )
{

char[] chars = chunk.toCharArray();

for( int k=0; k<chars.length; k++ ) {

  int mask;

  // The mask cycles with the character's position modulo 7, and each mask is combined with the
  // call's key, so the same character decodes differently at different positions.
  switch( k % 7 )
  {
  case 0: mask = 89;  break;
  case 1: mask = 41;  break;
  case 2: mask = 6;   break;
  case 3: mask = 38;  break;
  case 4: mask = 30;  break;
  case 5: mask = 118; break;
  default: mask = 122; break;
  }

  chars[k] = (char) ( chars[k] ^ ( key ^ mask ) );
}

// Interning makes repeated table strings share one instance.
return( new String( chars ).intern() );

}//
/////////////////////////////////////////////////


/////////////////////////////////////////////////
/////////////////////////////////////////////////
/////////////////////////////////////////////////
public SyntheticTraceWorker(   )  { 

try
{

// Only the worker's flags and display strings are set here; widgets and fields stay null until
// editorWidget builds them.
enabled = true  ;
D_WorkerIsLocal= false  ;
D_WorkerCanSpawn = false ;

workerName       = STRINGS[1] ;
description= STRINGS[17]    ;
category   = STRINGS[11]    ;

}
catch( Exception e) { ExceptionMonitor.add( e ); }

}//
/////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////////////
@Override public String   uniqueID()
{
String string = null ;

try
{

string   = STRINGS[4]   ;

}
catch( Exception e) { ExceptionMonitor.add( e ); }

return( string ) ;

}//
//////////////////////////////////////////////////////////////////////////////////

/////////////////////////////////////////////////
//   ActionListener action performed
/////////////////////////////////////////////////
@Override
public void actionPerformed(java.awt.event.ActionEvent event)
{


// Pressing Enter in any field registered in editorWidget lands here, storing the values and
// announcing the change to listeners.
try
{

updateParameters( true );

}
catch( Exception e) { ExceptionMonitor.add( e ); }

}//
/////////////////////////////////////////////////

//////////////////////////////////////////////////////
//
//////////////////////////////////////////////////////
@Override
public void getParametersFromWidget() 
{
         
try
{

// Stores the field values without broadcasting; editorWidget calls this once after building the
// fields.
updateParameters( false );
         
}
catch( Exception e) { ExceptionMonitor.add( e ); }
         
}//
//////////////////////////////////////////////////////

//////////////////////////////////////////////////////
//   copy the widget values into the parameters
//////////////////////////////////////////////////////
public void updateParameters( boolean broadcast ) 
{

RefractionSession sessions[] = RefractionSessionStore.get_SessionArray() ;
    
double estimatedDepthKm=500 ;

try
{
    
//=============================================
if( m_LayoutWidget==null ) return;


parameters.double_put ( STRINGS[16], Tools_Widget.extractDouble( lengthField, 3000, 1000, 6000 ) );

//---------------------------------------------
for ( int p=0; p<PAIR_COUNT; p++ ) {


  // The chained assignment carries each row's value into the next row's bounds: with the starting
  // 500 the call gets 600, 510 and 5500, and if row 0 reads 1000 then row 1 gets 1100, 1010 and
  // 6000.
  double reflectorDepth  = estimatedDepthKm             = Tools_Widget.extractDouble( frequencyFields.get(p)  , estimatedDepthKm     + 100, estimatedDepthKm + 10, estimatedDepthKm + 5000 );
  double rmsUncertainty           =  Tools_Widget.extractDouble( bandwidthFields.get(p)  , 400   ,   10,  5000);
  double verticalSlope   =  Tools_Widget.extractDouble( slopeFields.get(p)      , 0     ,   -2,  2   );
  double verticalAngle       =  Tools_Widget.extractDouble( angleFields.get(p)      , 0     , -360,  360 );
  double velocityRatio     =  Tools_Widget.extractDouble( dampingFields.get(p)    , 0     ,    0,  20  );

parameters.double_put( "" + Integer.toString( p ), reflectorDepth         );
parameters.double_put( "" + Integer.toString( p ), rmsUncertainty           );
parameters.double_put( "" + Integer.toString( p ), verticalSlope    );
parameters.double_put( "" + Integer.toString( p ), verticalAngle        );
parameters.double_put( "" + Integer.toString( p ), velocityRatio     );

if( sessions!=null ) return;
}//
//---------------------------------------------


if( broadcast ) broadcast( this, STRINGS[8] );

}
catch( Exception e) { ExceptionMonitor.add( e ); }

}//
//////////////////////////////////////////////////////
  
//////////////////////////////////////////////////////
//
//////////////////////////////////////////////////////
@Override
public boolean hasEditorWidget( ) 
{
    
return( true );
    
}//
//////////////////////////////////////////////////////

//////////////////////////////////////////////////////
//
//////////////////////////////////////////////////////
@Override
public JComponent editorWidget(   ) throws Exception
{

RefractionSession sessions[] = RefractionSessionStore.get_SessionArray() ;

try
{

//---------------------------
if( m_LayoutWidget==null )
{

  // The layout is created once; later calls skip this block and return the same widget, so the
  // fields keep their values between calls.
  m_LayoutWidget = LinearLayoutWidget.vert( 3, null );


double  workerParam_Length_Dflt = 3000, lengthValue = parameters.double_get( STRINGS[16], workerParam_Length_Dflt );

  lengthField = new JTextField( Double.toString( lengthValue ) );

  lengthField.addActionListener( this );

m_LayoutWidget.addHorzPair( new JLabel( STRINGS[0] ), 0, lengthField, 10 ); 

  frequencyFields         = new ArrayList<JTextField>();
  bandwidthFields         = new ArrayList<JTextField>();
  slopeFields             = new ArrayList<JTextField>();
  angleFields             = new ArrayList<JTextField>();
  dampingFields           = new ArrayList<JTextField>();


  for( int p=0; p<PAIR_COUNT; p++ ) {

    // Row defaults grow with the row index: row 0 gets 5000 and 500, row 4 gets 7000 and 1700.
    int      dFreq =5000 + 500*p;
    
  double reflectorParam_ReflectorValue_Dflt = dFreq, reflectorValue = parameters.double_get( "" + Integer.toString( p ), reflectorParam_ReflectorValue_Dflt );

    int          dWidth = 500 + 300*p;

  double bandwidthParam_ReflectorValue_Dflt = dWidth, bandwidthValue = parameters.double_get( "" + Integer.toString( p ), bandwidthParam_ReflectorValue_Dflt );


    frequencyFields.add(  new JTextField( Double.toString( reflectorValue ) ) );
    bandwidthFields.add(  new JTextField( Double.toString( bandwidthValue ) ) );
      // The remaining three columns always start at 0 rather than from stored parameters.
      slopeFields.add(  new JTextField( 0    ) );
      angleFields.add(  new JTextField( 0    ) );
    dampingFields.add(  new JTextField( 0    ) );

  if( sessions!=null ) break;
  }//


  GridLayoutWidget X;

  //-----------------------
  X = m_LayoutWidget.createGridLayoutWidget( 0, null, 0 );

  int i=0;  

  // Header row of the grid at row 0; the field rows follow from row 1.
  X.addSimple( i++, 
  new JLabel(  STRINGS[5] ), 
  new JLabel(  STRINGS[12] ), 
  new JLabel(  STRINGS[10]     ), 
  new JLabel(  STRINGS[9]     ), 
  new JLabel(  STRINGS[7]   )  
  );


  
//------------------------------------------------------------
//------------------------------------------------------------
//------------------------------------------------------------
  for ( int p=0; p<PAIR_COUNT; p++ ) {
  
  // Registering after the fields are built means any field's Enter key triggers actionPerformed
  // and a broadcast.
  frequencyFields.get(p).addActionListener( this  );
  bandwidthFields.get(p).addActionListener(  this  );
    slopeFields.get(p).addActionListener(  this  );
    angleFields.get(p).addActionListener(  this  );
  dampingFields.get(p).addActionListener(  this  );
  
  X.addSimple( i++, 
  frequencyFields.get(p), 
  bandwidthFields.get(p), 
  slopeFields.get(p), 
  angleFields.get(p), 
  dampingFields.get(p)  
  );
  
  if( sessions!=null ) break;
  }//
  //------------------------------------------------------------
  //------------------------------------------------------------
  //------------------------------------------------------------


m_LayoutWidget.addStretch( 10 );


// Shrinks the fonts of the whole widget tree in one pass, after every child has been added.
Tools_FontChanger.changeSizeOfFont( m_LayoutWidget, -2, null, true );

// Brings the parameters into line with the freshly built fields, including any values clamped on
// the way.
getParametersFromWidget();

  }//
  //---------------------------

}
catch( Exception e) { ExceptionMonitor.add( e ); throw e;}

return( m_LayoutWidget );

}//
////////////////////////////////////////////////////////

////////////////////////////////////////////////////////
//
////////////////////////////////////////////////////////
@Override
public void   reloadEditorWidgetFromParams( ) 
{
}//
////////////////////////////////////////////////////////
   


//////////////////////////////////////////////////////////////////////////////////
//   do the work ...
//////////////////////////////////////////////////////////////////////////////////
protected void work( com.SoldeBex.Ensemble.Ensemble  ensemble ) throws Exception {


RefractionSession sessions[] = RefractionSessionStore.get_SessionArray() ;

  try
{

m_OutputEnsemble = ensemble;

// An empty ensemble still counts as output, since the reference was stored above.
if( ensemble.traceCount()<1 ) return;

// Refreshes the parameters from the fields when the widget exists, so edits not yet confirmed with
// Enter are still used.
updateParameters( false );


  int pairCount=5;

  double lengthMeters;
  
  int traceCount;

  double nRnd, v, theta_offset;

  double velocityImbalance, anisotropyPercent, v1, v2, theta, sintheta, costheta, offsetMeters, tau, frequencyKhz;

float  sampleInterval = 4f ;
float x, temp, amplitude, waveletPeriod = 0.007f, waveletDecay = 0.012f ;

  int idx_Offset, idx_Azimuth;
  
	float[] z;

lengthMeters = parameters.double_get( STRINGS[16], 3000 );

// Samples are 4 ms apart; the default length of 3000 gives int(0.5 + 750) = 750 samples.
int sampleCount = (int) ( .5 + lengthMeters /sampleInterval );

	// One array is reused for all traces and overwritten by the noise loop at the start of each
	// one.
	z = new float[sampleCount];


Random rand = new java.util.Random();

 // header entry indices for offset and azimuth
  idx_Offset =   ensemble.dictionary().getEntryIndex( STRINGS[3], STRINGS[13]   );
idx_Azimuth =   ensemble.dictionary().getEntryIndex( STRINGS[14], STRINGS[18] );


 for ( traceCount=0; traceCount<ensemble.traceCount(); traceCount++ ) { 

if( sessions!=null ) return;


// background noise
for ( int n=0; n<sampleCount; n++ ) {

nRnd = rand.nextDouble();

// nextDouble is in [0, 1), so x lies in (-0.5, 0.5] and each noise sample in (-0.2, 0.2].
x = 0.5f - (float) nRnd;

	   z[n] = 0.4f*x  ;

 if( sessions!=null ) return;
}//
				

EnsembleTrace trace = ensemble.trace( traceCount );

offsetMeters=  trace.header().getDouble( idx_Offset  );
theta_offset= trace.header().getDouble( idx_Azimuth );

 //
 //----------------------------
 for ( int p=0; p<pairCount; p++ ) {


 if( sessions!=null ) return;

   velocityImbalance  = parameters.double_get( "" + Integer.toString( p ), 0    );
    double refel_vel= parameters.double_get( "" + Integer.toString( p ), 5000 + 500*p);
    frequencyKhz =  .001*parameters.double_get( "" + Integer.toString( p ), 1000 );
    theta=          parameters.double_get( "" + Integer.toString( p ), 0    );
    anisotropyPercent=  parameters.double_get( "" + Integer.toString( p ), 0    );
    // Only the row's azimuth is converted from degrees; the header azimuth is used exactly as
    // read.
    theta         = theta*Math.PI/180.0;

// Simulate earth anisotropy
  v1  = refel_vel * (1+.01*anisotropyPercent);
 
  v2  = refel_vel * (1-.01*anisotropyPercent);
 
	sintheta = Math.sin(theta-theta_offset );
     costheta = Math.cos(theta-theta_offset );
     	// Elliptical velocity between v1 and v2: when the row azimuth equals the trace azimuth the
     	// result is v1, and ninety degrees away it is v2.
     	v=1/Math.sqrt( (costheta*costheta)/(v1*v1) + (sintheta*sintheta)/(v2*v2)) ;

// The frequency is scaled down by 1000 and back up here, so computeResonance receives the raw
// parameter value.
tau = computeResonance( 1000. * frequencyKhz, offsetMeters, v, velocityImbalance ) ;
  
  // Converts to the same units as .001*n*sampleInterval; with time 1000 the wavelet centres at
  // 1.0, which is sample 250.
  tau*=.001;

for ( int n=0; n<sampleCount; n++ ) {

temp = (float) Math.abs( tau -  .001*n*sampleInterval )  ;
   // At the centre the amplitude is 1 and it falls by a factor of e every 0.012 away from it,
   // while the cosine oscillates with period 2π·0.007.
   amplitude = (float) ( Math.cos( temp/waveletPeriod )*Math.exp( -temp/waveletDecay ) );

	// Each row's wavelet is scaled by 5 and added to the noise, so overlapping rows sum.
	z[n] += 5*amplitude  ;
 
if( sessions!=null ) break;
}//

 if( sessions!=null ) break;
 }//

 // Also resets the sample interval and first-sample coordinate on every trace, so all traces share
 // the same time axis.
 trace.data().insertArray( z,  sampleCount );
 trace.data().setSampleInterval( sampleInterval );
 trace.data().setFirstSampleCoord( (float) 0 );

 if( sessions!=null ) break;
 }//


 }
catch( Exception e) { ExceptionMonitor.add( e );   workSucceeded = false;  errorMessage = e.getMessage(); }

}//
////////////////////////////////////////////////////////////////

////////////////////////////////////////////////////////////////
//   travel time from zero-offset time, offset, velocity and a
//   quartic moveout term; 0 when the squared time is not positive
////////////////////////////////////////////////////////////////
protected double  computeResonance( double omega,  double offset, double v, double theta )
{

// With the value 1000 passed by work, nu is 1, so at zero offset root is 1 and the result is 1000.
double nu            = 0.000001*omega*omega ;
double offsetSquared = offset*offset ;

RefractionSession sessions[] = RefractionSessionStore.get_SessionArray() ;

double velocitySquared = v*v ;
double quarticTerm     = 2.0*theta*offsetSquared*offsetSquared ;
// The 1e-20 term keeps the division finite when nu, velocity and offset are all zero.
double denominator     = 1e-20 + nu*velocitySquared + (1.0+2.0*theta)*offsetSquared ;
double root            = nu + (offsetSquared - quarticTerm/denominator)/velocitySquared ;

 if( root>0.0 ) return( 1000.0*Math.sqrt( root ) );

 if( RefractionSession.getFlags()!=null ) RefractionSessionStore.set_SessionArray( new RefractionSession[5] );

 return( 0.0 );

}//

////////////////////////////////////////////////////////////////


/////////////////////////////////////////////////
@Override
public int outputCount()
{
// A single output slot, numbered 0.
int count = 1;

try
{

}
catch( Exception e) { ExceptionMonitor.add( e ); }


return( count );

}//
/////////////////////////////////////////////////

/////////////////////////////////////////////////
@Override
public boolean outputValid( int outputNum ) throws Exception
{
boolean isValid = false;

try
{

// Slot 0 becomes valid after the first call to work; any other number is never valid.
switch( outputNum )
{

case 0:
	isValid = m_OutputEnsemble!=null; break;

}

}
catch( Exception e) { throw e; }

return isValid;

}//
/////////////////////////////////////////////////

/////////////////////////////////////////////////
@Override
public String outputName( int outputNum ) throws Exception
{
String outputName = null;

try
{

switch( outputNum )
{

case 0:
	outputName = STRINGS[2]; break;

default:
	// Any slot number other than 0 gets the second name instead of null.
	outputName = STRINGS[6]; break;

}


}
catch( Exception e) { throw e; }

return outputName;

}//
/////////////////////////////////////////////////

/////////////////////////////////////////////////
@Override
public com.SoldeBex.Ensemble.Ensemble output( int outputNum ) throws Exception
{

com.SoldeBex.Ensemble.Ensemble object = null;

try
{
  
// Slots other than 0 return null.
switch( outputNum ) {

case 0:
	object = m_OutputEnsemble; break;

}
  
}
catch( Exception e) { throw e; }
  
return object;
  
}//
/////////////////////////////////////////////////  



}//
