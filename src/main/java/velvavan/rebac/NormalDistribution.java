/*
 * Wraps the Apache Commons Math normal distribution to give truncated samples: nextValue draws
 * with the given mean and sd, and draws again until the value lies within [min, max]. setSeed
 * reseeds the wrapped sampler so that a given seed repeats its sequence, while getNextDistVal and
 * getProbability return 0.
 */
package velvavan.rebac;

class NormalDistribution implements ProbabilityDistribution {

    private org.apache.commons.math3.distribution.NormalDistribution normalDist;
    
    private double min;
    
    private double max;

    public NormalDistribution(double min, double max, double mean, double sd) {
        this.normalDist = new org.apache.commons.math3.distribution.NormalDistribution(mean, sd);
        this.min = min;
        this.max = max;
    }
    
    public void setSeed(long seed){
        this.normalDist.reseedRandomGenerator(seed);
    }
    
    public double nextValue() {
        double next = this.normalDist.sample();
        
        // resample until the value lies within [min, max]
        while (next < this.min || next > this.max) {
            next = this.normalDist.sample();
        }
        
        return next;
    }
    
    @Override
    public int getNextDistVal() {
        return 0;
    }

    @Override
    public double getProbability(int value) {
        return 0;
    }

}
